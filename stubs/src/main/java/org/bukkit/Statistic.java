// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit;

/** A handful of statistics, one or more of each type. */
public enum Statistic {
    JUMP(Type.UNTYPED), DEATHS(Type.UNTYPED), MINE_BLOCK(Type.BLOCK), USE_ITEM(Type.ITEM),
    KILL_ENTITY(Type.ENTITY);

    private final Type type;

    Statistic(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /** What a statistic is counted per: nothing, an item, a block, or an entity type. */
    public enum Type {
        UNTYPED, ITEM, BLOCK, ENTITY
    }
}
