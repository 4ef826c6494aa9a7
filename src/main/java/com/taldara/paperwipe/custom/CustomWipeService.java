package com.taldara.paperwipe.custom;

import com.taldara.paperwipe.PaperWipePlugin;
import com.taldara.paperwipe.config.MainConfig;
import com.taldara.paperwipe.log.WipeAuditLog;
import com.taldara.paperwipe.log.WipeType;
import com.taldara.paperwipe.message.MessageService;
import com.taldara.paperwipe.util.Players;
import com.taldara.paperwipe.wipe.WipeService;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/**
 * Owns the set of user-defined wipes and the routine that executes one.
 *
 * <p>Every entry point for a custom wipe delegates here. Completion is confirmed to the sender and
 * recorded in the {@link WipeAuditLog}.
 */
public final class CustomWipeService {

    private final PaperWipePlugin plugin;
    private final MainConfig config;
    private final MessageService messages;
    private final WipeService wipeService;
    private final WipeAuditLog audit;

    /** Lower-case name to definition — the lookup key is case-insensitive, the stored name is not. */
    private Map<String, CustomWipe> wipes = Map.of();

    public CustomWipeService(
            PaperWipePlugin plugin,
            MessageService messages,
            WipeService wipeService,
            WipeAuditLog audit) {
        this.plugin = plugin;
        this.config = plugin.configs().main();
        this.messages = messages;
        this.wipeService = wipeService;
        this.audit = audit;
    }

    /** Rebuilds the definition set from the configuration. Does not touch registered commands. */
    public void reload() {
        // LinkedHashMap keeps config order, which names() and all() expose.
        Map<String, CustomWipe> loaded = new LinkedHashMap<>();
        for (String name : config.customWipeKeys()) {
            // Two keys differing only in case collapse to one entry; the later key wins.
            loaded.put(
                    name.toLowerCase(Locale.ROOT),
                    new CustomWipe(
                            name,
                            config.customWipeLabel(name),
                            config.customWipePermission(name),
                            config.customWipePromotedCommand(name),
                            config.customWipeCommands(name)));
        }
        this.wipes = loaded;

        plugin.log().debug("Loaded " + wipes.size() + " custom wipe definition(s).");
    }

    /** @return the custom wipe with this name (case-insensitive), or {@code null} if it is not defined. */
    public CustomWipe get(String name) {
        // A null name throws here; callers must pass a non-null string.
        return wipes.get(name.toLowerCase(Locale.ROOT));
    }

    /** @return every defined custom wipe name, in definition order, as lower case. */
    public Set<String> names() {
        return wipes.keySet();
    }

    /** @return every defined custom wipe. */
    public Collection<CustomWipe> all() {
        return wipes.values();
    }

    /**
     * Runs {@code wipe} against {@code targetName}.
     *
     * <p>Performs the permission check too, so every path that reaches here is gated.
     */
    public void execute(CommandSender sender, CustomWipe wipe, String targetName) {
        // Checked here even though the Bukkit command carries the same permission, because
        // /pwcustom reaches this method without that gate.
        if (!sender.hasPermission(wipe.permission())) {
            messages.send(sender, "GENERAL.NO-PERMISSION");
            return;
        }

        // An unknown player stops the run before anything is dispatched or audited.
        OfflinePlayer target = Players.resolve(targetName);
        if (target == null) {
            messages.send(sender, "GENERAL.PLAYER-NOT-FOUND", Map.of("player", targetName));
            return;
        }

        // The resolved display name, not the typed argument, goes to the dispatched commands and
        // the audit log.
        String resolvedName = WipeService.displayName(target);

        boolean ok;
        try {
            ok = wipeService.dispatchAll(wipe.commands(), resolvedName, wipe.label());
        } catch (RuntimeException | LinkageError ex) {
            // An unexpected error is logged and treated as a failed wipe.
            plugin.log().severe(
                    "Custom wipe '" + wipe.name() + "' on " + resolvedName + " could not be executed.",
                    ex);
            ok = false;
        }

        // The audit entry is written for both success and failure, always before the sender is
        // told.
        String actor = Players.senderName(sender);
        audit.record(actor, WipeType.CUSTOM, resolvedName,
                "wipe=" + wipe.name() + " result=" + (ok ? "OK" : "FAILED"));

        if (ok) {
            messages.send(sender, "CUSTOM.SUCCESS", Map.of("name", wipe.label(), "player", resolvedName));
        } else {
            // This reuses the general wipe-failure message, with the wipe's label filling the
            // failed part.
            messages.send(sender, "WIPE.FAILED", Map.of("player", resolvedName, "failed", wipe.label()));
        }
    }

    /**
     * Resolves {@code name} and runs it; an unknown name is reported to {@code sender}.
     */
    public void executeByName(CommandSender sender, String name, String targetName) {
        CustomWipe wipe = get(name);
        if (wipe == null) {
            messages.send(sender, "CUSTOM.NOT-FOUND", Map.of("name", name));
            return;
        }
        execute(sender, wipe, targetName);
    }
}
