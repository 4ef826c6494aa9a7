package com.taldara.paperwipe.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Player lookups shared by every command.
 */
public final class Players {

    private Players() {
    }

    /**
     * @param prefix the typed start of a name
     * @return the names of online players that start with {@code prefix}, ignoring case
     */
    public static List<String> matching(String prefix) {
        // Locale.ROOT keeps the comparison independent of the server's default locale.
        String lowerPrefix = prefix.toLowerCase(Locale.ROOT);
        // An empty prefix matches every online player.
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lowerPrefix)) {
                // The name as the player has it is added, not the lower-cased copy, so completions
                // keep their casing.
                names.add(player.getName());
            }
        }
        return names;
    }

    /**
     * @return the online player called {@code name}, else the known offline player of that name,
     *         else {@code null}
     */
    public static OfflinePlayer resolve(String name) {
        // The online lookup comes first, so a player who is on gives the live Player rather than
        // only the offline record.
        Player online = Bukkit.getPlayerExact(name);
        // Only players the server has seen are returned, so a typo is reported rather than
        // creating a wipe for a player who never joined.
        return online != null ? online : Bukkit.getOfflinePlayerIfCached(name);
    }

    /**
     * @return the player's name, or {@code CONSOLE} for every other sender; used as the actor in
     *         audit lines and to key pending confirmations
     */
    public static String senderName(CommandSender sender) {
        // Every non-player sender, command blocks included, gets the same name, so they share one
        // confirmation key.
        return sender instanceof Player player ? player.getName() : "CONSOLE";
    }
}
