// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.potion;

/** A handful of potion effect types. */
public enum PotionEffectType {
    SPEED, REGENERATION, POISON, NIGHT_VISION
}
