// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.command;

import java.util.List;

/** A Bukkit command, run by label from the {@link CommandMap}. */
public abstract class Command {

    private String usage;
    private String permission;

    protected Command(String name) {
        this.usage = "/" + name;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return List.of();
    }

    /** The stand-in lists no command descriptions, so the text is not kept. */
    public void setDescription(String description) {
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /** @return whether {@code target} may use this command; no message is sent */
    public boolean testPermissionSilent(CommandSender target) {
        // Bukkit splits on ';' and allows any part; here the whole string is one permission.
        return permission == null || permission.isEmpty() || target.hasPermission(permission);
    }

    /** Detaches this command from {@code commandMap}: no label there runs it any more. */
    public boolean unregister(CommandMap commandMap) {
        return commandMap.getKnownCommands().values().removeIf(command -> command == this);
    }
}
