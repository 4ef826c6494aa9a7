package com.taldara.paperwipe.custom;

import com.taldara.paperwipe.PaperWipePlugin;
import com.taldara.paperwipe.message.MessageService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;

/**
 * Registers one command per user-defined wipe — both {@code /paperwipe:<name>} and, when
 * {@code PROMOTE-TO-COMMAND} is set, {@code /<promotedCommand>} — and keeps them tracked so they
 * can be removed and rebuilt cleanly.
 *
 * <p>The commands are handed straight to the server's {@link CommandMap}, since custom wipes come
 * from the configuration rather than from {@code plugin.yml}.
 */
public final class CustomWipeRegistry {

    /** The namespace every custom wipe always passes through, regardless of promotion. */
    private static final String NAMESPACE = "paperwipe";

    private final PaperWipePlugin plugin;
    private final MessageService messages;
    private final CustomWipeService customWipes;

    /**
     * Parallel lists of every label and command put into the map, so refresh and shutdown remove
     * exactly these.
     */
    private final List<String> ownedLabels = new ArrayList<>();
    private final List<Command> ownedCommands = new ArrayList<>();

    public CustomWipeRegistry(
            PaperWipePlugin plugin, MessageService messages, CustomWipeService customWipes) {
        this.plugin = plugin;
        this.messages = messages;
        this.customWipes = customWipes;
    }

    /**
     * Rebuilds every custom wipe command from the current {@link CustomWipeService} contents.
     *
     * <p>Safe to call repeatedly.
     */
    public void refresh() {
        CommandMap commandMap;
        try {
            commandMap = Bukkit.getCommandMap();
        } catch (RuntimeException | LinkageError ex) {
            plugin.log().warning(
                    "Could not access the server command map — custom wipe commands will not be "
                            + "(re)registered. /pwcustom still works.",
                    ex);
            return;
        }

        // Old commands go first so a wipe removed or renamed on reload leaves no stale label
        // behind.
        unregisterOwned(commandMap);

        int namespaced = 0;
        int promoted = 0;
        for (CustomWipe wipe : customWipes.all()) {
            // Labels are lower-cased because the command map is keyed by lower-case labels; a wipe
            // named "Inv" registers as paperwipe:inv.
            if (register(commandMap, NAMESPACE + ":" + wipe.name().toLowerCase(Locale.ROOT), wipe, false)) {
                namespaced++;
            }
            // Only the promoted form is guarded; namespaced labels are overwritten because the
            // namespace belongs to this plugin.
            if (wipe.isPromoted()) {
                String label = wipe.promotedCommand().toLowerCase(Locale.ROOT);
                // If the top-level label is taken, the extra namespaced alias is skipped too,
                // leaving only paperwipe:<name>.
                if (register(commandMap, label, wipe, true)) {
                    promoted++;
                    // The promoted label is also reachable under the namespace.
                    register(commandMap, NAMESPACE + ":" + label, wipe, false);
                }
            }
        }

        plugin.log().debug("Registered " + namespaced + " namespaced and " + promoted + " promoted "
                + "custom wipe command(s).");
    }

    /** Removes every command this registry owns. */
    public void unregisterAll() {
        try {
            // Called on shutdown; a failure is logged at debug only since nothing else can be done
            // then.
            unregisterOwned(Bukkit.getCommandMap());
        } catch (RuntimeException | LinkageError ex) {
            plugin.log().debug("Could not clean up custom wipe commands: " + ex);
        }
    }

    private void unregisterOwned(CommandMap commandMap) {
        Map<String, Command> known = commandMap.getKnownCommands();

        // Drop the map entries first, but only where the label still maps to one of our commands:
        // a label may by now belong to something else.
        for (String label : ownedLabels) {
            Command existing = known.get(label);
            if (existing != null && ownedCommands.contains(existing)) {
                known.remove(label);
            }
        }
        // Then let the command itself detach from the map.
        for (Command command : ownedCommands) {
            // Run after the map cleanup so each command also clears its own registration state.
            command.unregister(commandMap);
        }

        // Cleared last, so a second call finds nothing to remove and is harmless.
        ownedLabels.clear();
        ownedCommands.clear();
    }

    private boolean register(
            CommandMap commandMap, String label, CustomWipe wipe, boolean guardExisting) {
        Map<String, Command> known = commandMap.getKnownCommands();

        if (guardExisting && known.containsKey(label)) {
            // Never overwrite an existing top-level command.
            plugin.log().warning("Custom wipe '" + wipe.name() + "' wants PROMOTE-TO-COMMAND '" + label
                    + "', but that command already exists — skipping the top-level form. It is still "
                    + "reachable as /" + NAMESPACE + ":" + wipe.name() + ".");
            return false;
        }

        CustomWipeBukkitCommand command =
                new CustomWipeBukkitCommand(label, wipe, customWipes, messages);
        // Written straight into the known-commands map, bypassing CommandMap.register, so no
        // fallback prefix is added and any existing namespaced entry is replaced.
        known.put(label, command);
        ownedLabels.add(label);
        ownedCommands.add(command);
        return true;
    }
}
