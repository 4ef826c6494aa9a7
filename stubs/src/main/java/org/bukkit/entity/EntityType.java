// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.entity;

/** A handful of entity types. */
public enum EntityType {
    ZOMBIE, SKELETON, CREEPER, COW
}
