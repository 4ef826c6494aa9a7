// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.configuration;

/** Thrown for text that is not a YAML mapping. */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
