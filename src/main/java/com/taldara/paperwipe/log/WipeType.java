package com.taldara.paperwipe.log;

/**
 * The kinds of wipe this plugin performs.
 */
public enum WipeType {
    /**
     * The constant name appears verbatim in audit lines as type=..., so renaming one changes the
     * log format.
     */
    PAPERWIPE,
    SERVERWIPE,
    /** A user-defined wipe. */
    CUSTOM;
}
