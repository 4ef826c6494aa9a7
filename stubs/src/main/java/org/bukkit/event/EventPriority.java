// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.event;

/** When a handler runs among the others; the stand-in runs them in registration order. */
public enum EventPriority {
    NORMAL, MONITOR
}
