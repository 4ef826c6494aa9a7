package com.taldara.paperwipe.util;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the duration settings of {@code config.yml}.
 */
public final class Durations {

    /** A whole number with an optional unit: s, m or h; no unit means seconds. */
    private static final Pattern DURATION = Pattern.compile("(\\d{1,9})([smh]?)");

    private Durations() {
    }

    /**
     * @param text a duration such as {@code 30s}, {@code 5m}, {@code 1h} or {@code 45}
     * @return the duration in seconds; empty for blank or unparseable text
     */
    public static Optional<Long> parse(String text) {
        // Trimming and lower-casing let " 2M " give 120; "5d", "1.5m" and blank text do not match
        // and give empty.
        Matcher matcher = DURATION.matcher(text.trim().toLowerCase(Locale.ROOT));
        if (!matcher.matches()) {
            return Optional.empty();
        }
        // Nine digits at most keep this within a long, and so does the product: 999999999 h is
        // about 3.6e12 seconds.
        long amount = Long.parseLong(matcher.group(1));
        return Optional.of(switch (matcher.group(2)) {
            case "m" -> amount * 60L;
            case "h" -> amount * 3600L;
            default -> amount;
        });
    }
}
