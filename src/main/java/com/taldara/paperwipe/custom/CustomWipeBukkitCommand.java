package com.taldara.paperwipe.custom;

import com.taldara.paperwipe.message.MessageService;
import com.taldara.paperwipe.util.Players;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * The Bukkit-command face of one custom wipe.
 *
 * <p>{@link CustomWipeRegistry} builds these dynamically and registers them as
 * {@code /paperwipe:<name>} and, when {@code PROMOTE-TO-COMMAND} is set, as
 * {@code /<promoted-command>}. The actual work is delegated to {@link CustomWipeService}.
 */
final class CustomWipeBukkitCommand extends Command {

    private final CustomWipeService customWipes;
    private final MessageService messages;

    /** Kept by name, not by reference, so execution always uses the currently loaded definition. */
    private final String wipeName;

    CustomWipeBukkitCommand(
            String label, CustomWipe wipe, CustomWipeService customWipes, MessageService messages) {
        super(label);
        this.customWipes = customWipes;
        this.messages = messages;
        this.wipeName = wipe.name();

        setDescription("Runs the '" + wipe.label() + "' custom wipe.");
        setUsage("/" + label + " <player>");
        setPermission(wipe.permission());
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Exactly one argument, the target name; zero or extra arguments get the usage text
        // instead of running.
        if (args.length != 1) {
            messages.send(sender, "GENERAL.INVALID-USAGE", Map.of("usage", getUsage()));
            // Returning true even on bad usage stops Bukkit from printing the usage line a second
            // time.
            return true;
        }
        // Looking up by name means a wipe removed on reload reports as not found rather than
        // running stale commands.
        customWipes.executeByName(sender, wipeName, args[0]);
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Players without the wipe's permission get no suggestions, so names are not offered to
        // those who cannot run it.
        if (args.length == 1 && testPermissionSilent(sender)) {
            // Copied into a fresh list so Bukkit may modify the result.
            return new ArrayList<>(Players.matching(args[0]));
        }
        return List.of();
    }
}
