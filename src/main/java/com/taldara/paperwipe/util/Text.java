package com.taldara.paperwipe.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Turns configured text into chat components.
 */
public final class Text {

    /**
     * One shared serializer; text without & codes comes back as plain text.
     */
    private static final LegacyComponentSerializer AMPERSAND = LegacyComponentSerializer.legacyAmpersand();

    private Text() {
    }

    /** @return the component for {@code text} with its {@code &} colour codes applied */
    public static Component colorize(String text) {
        return AMPERSAND.deserialize(text);
    }
}
