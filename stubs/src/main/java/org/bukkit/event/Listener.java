// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.event;

/** A class with {@link EventHandler} methods. */
public interface Listener {
}
