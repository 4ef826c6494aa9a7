package com.taldara.paperwipe.log;

import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A thin logging seam over {@link Logger} whose debug output follows the {@code GENERAL.DEBUG} flag.
 *
 * <ul>
 *   <li>{@link #severe(String, Throwable)} logs at {@link Level#SEVERE}.
 *   <li>{@link #warning(String)} and {@link #warning(String, Throwable)} log at {@link Level#WARNING}.
 *   <li>{@link #debug(String)} logs only when {@code GENERAL.DEBUG} is on.
 * </ul>
 *
 * <p>A stack trace is printed only when {@code GENERAL.DEBUG} is on. Otherwise the throwable's type and
 * message are logged in one line.
 */
public final class PaperWipeLogger {

    private final Logger logger;
    private final BooleanSupplier debugFlag;

    /**
     * @param debugFlag read at every call, never cached
     */
    public PaperWipeLogger(Logger logger, BooleanSupplier debugFlag) {
        this.logger = logger;
        this.debugFlag = debugFlag;
    }

    /**
     * @return whether {@code GENERAL.DEBUG} is currently on
     */
    public boolean isDebug() {
        try {
            // Queried on every log call, so toggling GENERAL.DEBUG takes effect without recreating the
            // logger.
            return debugFlag.getAsBoolean();
        } catch (RuntimeException ex) {
            // A misbehaving flag provider must not take logging down with it.
            return false;
        }
    }

    /**
     * Logs at {@link Level#INFO}.
     */
    public void info(String message) {
        logger.info(message);
    }

    /**
     * Logs at {@link Level#INFO} only when {@code GENERAL.DEBUG} is on.
     */
    public void debug(String message) {
        if (isDebug()) {
            // Debug lines go out at INFO with a prefix, since server consoles often hide levels
            // below INFO.
            logger.info("[debug] " + message);
        }
    }

    /**
     * Logs at {@link Level#WARNING}.
     */
    public void warning(String message) {
        logger.warning(message);
    }

    /**
     * Logs at {@link Level#WARNING} with a throwable. The type and message are always shown; the full
     * trace only when {@code GENERAL.DEBUG} is on.
     */
    public void warning(String message, Throwable error) {
        log(Level.WARNING, message, error);
    }

    /**
     * Logs at {@link Level#SEVERE} with a throwable. The type and message are always shown; the full
     * trace only when {@code GENERAL.DEBUG} is on.
     */
    public void severe(String message, Throwable error) {
        log(Level.SEVERE, message, error);
    }

    /**
     * Shared by the throwable-carrying variants. A {@code null} {@code error} is logged as a plain
     * message.
     */
    private void log(Level level, String message, Throwable error) {
        // A null throwable falls back to a plain message rather than failing in describe().
        if (error == null) {
            logger.log(level, message);
            return;
        }
        if (isDebug()) {
            logger.log(level, message, error);
        } else {
            // Without debug the trace is folded into one line, e.g. "Could not save. (IOException:
            // Disk full)".
            logger.log(level, message + " (" + describe(error) + ")");
        }
    }

    private static String describe(Throwable error) {
        String message = error.getMessage();
        String type = error.getClass().getSimpleName();
        // A blank message shows just the type name, e.g. "NullPointerException" rather than
        // "NullPointerException: ".
        return message == null || message.isBlank() ? type : type + ": " + message;
    }
}
