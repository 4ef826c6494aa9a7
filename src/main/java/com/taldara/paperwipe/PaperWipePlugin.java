package com.taldara.paperwipe;

import com.taldara.paperwipe.command.CustomWipeCommand;
import com.taldara.paperwipe.command.PaperWipeCommand;
import com.taldara.paperwipe.command.ReloadCommand;
import com.taldara.paperwipe.command.ServerWipeCommand;
import com.taldara.paperwipe.config.ConfigManager;
import com.taldara.paperwipe.custom.CustomWipeRegistry;
import com.taldara.paperwipe.custom.CustomWipeService;
import com.taldara.paperwipe.exempt.ExemptionStore;
import com.taldara.paperwipe.log.PaperWipeLogger;
import com.taldara.paperwipe.log.WipeAuditLog;
import com.taldara.paperwipe.message.MessageService;
import com.taldara.paperwipe.wipe.PendingWipeListener;
import com.taldara.paperwipe.wipe.PendingWipeStore;
import com.taldara.paperwipe.wipe.WipeService;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Entry point for PaperWipe.
 *
 * <ul>
 *   <li>{@link #onEnable()} loads the configuration, creates the service
 *       instances, registers the event listener and the command nodes
 *       through the Paper lifecycle API.</li>
 *   <li>{@link #reloadConfigs()} reloads the configuration files, the
 *       exemption list and the custom wipes. It can be called any time
 *       after enable.</li>
 * </ul>
 */
public final class PaperWipePlugin extends JavaPlugin {

    /**
     * Set at the start of onEnable and cleared in onDisable, so get() returns null before enable,
     * after disable, and after an enable that aborted on a config failure only until disable runs.
     */
    private static PaperWipePlugin instance;

    // ---------------------------------------------------------------------
    // Services & state
    // ---------------------------------------------------------------------

    private PaperWipeLogger log;
    private ConfigManager configManager;
    private MessageService messageService;
    private WipeAuditLog auditLog;
    private PendingWipeStore pendingWipeStore;
    private ExemptionStore exemptionStore;
    private WipeService wipeService;
    private CustomWipeService customWipeService;
    private CustomWipeRegistry customWipeRegistry;

    // ---------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------

    /**
     * Loads the configuration, wires every service together, then registers
     * the listener and the four commands through the Paper lifecycle API.
     * If the configuration cannot be loaded the plugin disables itself.
     */
    @Override
    public void onEnable() {
        // Assigned before anything else so code reached from the constructors below can already
        // call get().
        instance = this;

        // The logger is created first; debug output only turns on once the
        // configuration is loaded and enables it.
        log = new PaperWipeLogger(getLogger(), () -> configManager != null
                && configManager.main().debug());

        // Created before loadAll so the logger's debug supplier has a non-null manager to read
        // once loading succeeds.
        configManager = new ConfigManager(this);

        try {
            configManager.loadAll();
        } catch (final RuntimeException ex) {
            // On this path every service field stays null; onDisable checks only
            // customWipeRegistry, so nothing after this return may be assumed to exist.
            log.severe("Failed to load configuration — disabling.", ex);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Each service below takes its collaborators through its constructor, so this order is a
        // dependency order: a service must be built after everything passed to it.
        messageService = new MessageService(configManager);
        auditLog = new WipeAuditLog(this);

        pendingWipeStore = new PendingWipeStore(this);
        // Loaded before the listener is registered so the listener never sees an empty store while
        // the file is still unread.
        pendingWipeStore.load();

        exemptionStore = new ExemptionStore(this);
        exemptionStore.load();

        wipeService = new WipeService(this, pendingWipeStore);
        customWipeService = new CustomWipeService(this, messageService, wipeService, auditLog);
        // Custom wipes must be loaded before the registry refreshes, because the registry builds
        // its commands from customWipeService.
        customWipeService.reload();
        customWipeRegistry = new CustomWipeRegistry(this, messageService, customWipeService);
        customWipeRegistry.refresh();

        // Registered after the stores are loaded and the wipe service exists, since the listener
        // uses all three.
        getServer().getPluginManager()
                .registerEvents(new PendingWipeListener(pendingWipeStore, wipeService, messageService, log), this);

        final ReloadCommand reloadCommand = new ReloadCommand(this, messageService);
        final PaperWipeCommand pwCommand = new PaperWipeCommand(this, messageService, wipeService, exemptionStore, auditLog);
        final ServerWipeCommand serverWipeCommand = new ServerWipeCommand(this, messageService, wipeService, exemptionStore, pendingWipeStore, auditLog);
        final CustomWipeCommand customWipeCommand = new CustomWipeCommand(customWipeService);

        // The command objects are built once outside the handler; the handler may run again on a
        // reload of commands and reuses the same instances, so their nodes read live service state
        // instead of copies.
        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event -> {
            // Each root is registered with a description and its aliases; only the /paperwipe root
            // gets one, the GENERAL.ALIAS setting (default "pw").
            event.registrar().register(reloadCommand.node(),
                    "Reload the configuration files.", List.of());
            event.registrar().register(pwCommand.node(),
                    "Wipe a player's data, manage exemptions, or reload.", List.of(configManager.main().alias()));
            event.registrar().register(serverWipeCommand.node(),
                    "Wipe every known player (respects the exemption list).", List.of());
            event.registrar().register(customWipeCommand.node(),
                    "Run a custom wipe defined in config.yml.", List.of());
        });

        log.info(getPluginMeta().getName() + " v" + getPluginMeta().getVersion() + " enabled.");
        log.debug("Debug logging is enabled — failures will include full stack traces.");
    }

    /** Unregisters the custom wipe commands. */
    @Override
    public void onDisable() {
        // Null when onEnable returned early after a config failure, so this guard keeps disable
        // from throwing.
        if (customWipeRegistry != null) {
            customWipeRegistry.unregisterAll();
        }
        instance = null;
    }

    /**
     * Reloads every configuration file and rebuilds whatever is built from
     * it. Used by {@code /pw reload} and {@code /pwreload}.
     */
    public void reloadConfigs() {
        // Order matters: configuration first, then the exemption list, then custom wipes, and the
        // registry last because it is rebuilt from the reloaded custom wipes. A failure stops the
        // chain part way; the callers catch it and report RELOAD.ERROR.
        configManager.reloadAll();
        exemptionStore.load();
        customWipeService.reload();
        customWipeRegistry.refresh();
    }

    // ---------------------------------------------------------------------
    // Accessors
    // ---------------------------------------------------------------------

    public ConfigManager configs() {
        return configManager;
    }

    public PaperWipeLogger log() {
        return log;
    }

    public WipeService wipeService() {
        return wipeService;
    }

    public ExemptionStore exemptions() {
        return exemptionStore;
    }

    public CustomWipeService customWipes() {
        return customWipeService;
    }

    /**
     * Null outside the enabled window; callers must not cache the result across a disable.
     */
    public static PaperWipePlugin get() {
        return instance;
    }
}
