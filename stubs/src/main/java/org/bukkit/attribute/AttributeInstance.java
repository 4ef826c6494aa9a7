// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.attribute;

/** An attribute's value on one player. */
public final class AttributeInstance {

    private final double value;

    public AttributeInstance(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
