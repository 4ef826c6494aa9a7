// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.potion;

/** An active potion effect; the stand-in keeps only its type. */
public final class PotionEffect {

    private final PotionEffectType type;

    public PotionEffect(PotionEffectType type) {
        this.type = type;
    }

    public PotionEffectType getType() {
        return type;
    }
}
