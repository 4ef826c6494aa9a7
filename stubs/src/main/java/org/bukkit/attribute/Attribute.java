// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.attribute;

/** The player attributes the stand-in keeps. */
public enum Attribute {
    MAX_HEALTH
}
