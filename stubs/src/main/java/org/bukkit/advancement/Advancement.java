// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.advancement;

/** An advancement the server knows, by its key. */
public record Advancement(String key) {
}
