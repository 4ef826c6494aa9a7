package com.taldara.paperwipe.log;

import com.taldara.paperwipe.PaperWipePlugin;
import com.taldara.paperwipe.config.MainConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Records every wipe to the console and/or the configured log file.
 */
public final class WipeAuditLog {

    private static final DateTimeFormatter TIMESTAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final PaperWipePlugin plugin;
    private final MainConfig config;
    private final PaperWipeLogger log;

    public WipeAuditLog(PaperWipePlugin plugin) {
        this.plugin = plugin;
        this.config = plugin.configs().main();
        this.log = plugin.log();
    }

    /**
     * Records one wipe.
     *
     * @param actor the wiping sender's name
     * @param type what kind of wipe this was
     * @param target the player being wiped
     * @param detail a pre-formatted fragment of key=value pairs describing the outcome
     */
    public void record(String actor, WipeType type, String target, String detail) {
        // The master switch overrides both the console and file settings.
        if (!config.loggingEnabled()) {
            return;
        }

        final String line = format(actor, type, target, detail);

        if (config.logToConsole()) {
            log.info(line);
        }
        if (config.logToFile()) {
            // Single lines go through the same append path as batches so directory creation and
            // error handling are shared.
            appendAll(List.of(stamped(line)));
        }
    }

    /**
     * Records every entry of a batch in <strong>one</strong> file append. The console only gets a
     * debug summary line.
     *
     * @param actor the wiping sender's name
     * @param type what kind of wipe this was
     * @param entries the already-formatted entries
     */
    public void recordBatch(String actor, WipeType type, List<String> entries) {
        // An empty batch returns before touching the file, so no empty append happens.
        if (!config.loggingEnabled() || entries.isEmpty()) {
            return;
        }

        if (config.logToConsole()) {
            // Batches only summarise to the console, at debug, to avoid flooding it with one line
            // per entry.
            log.debug("Recording " + entries.size() + " " + type + " audit entries.");
        }

        if (!config.logToFile()) {
            return;
        }

        List<String> lines = new ArrayList<>(entries.size());
        for (String entry : entries) {
            // Each entry is stamped separately; a large batch may show successive seconds.
            lines.add(stamped(entry));
        }
        appendAll(lines);
    }

    /**
     * Records a single already-formatted line.
     */
    public void recordRaw(String line) {
        if (!config.loggingEnabled()) {
            return;
        }
        if (config.logToConsole()) {
            log.info(line);
        }
        if (config.logToFile()) {
            appendAll(List.of(stamped(line)));
        }
    }

    /**
     * Formats one entry.
     *
     * @param actor who triggered the wipe
     * @param type what kind of wipe this was
     * @param target the player being wiped
     * @param detail key=value pairs describing the outcome
     * @return {@code actor=<actor> type=<type> target=<target> <detail>}
     */
    public String format(String actor, WipeType type, String target, String detail) {
        // Values are not quoted or escaped, so a space in detail or a name splits into extra
        // tokens for anyone parsing the line.
        return "actor=" + actor + " type=" + type + " target=" + target + " " + detail;
    }

    /** @return {@code line} prefixed with the current local timestamp. */
    private static String stamped(String line) {
        // Uses the server's local time zone with no offset in the stamp.
        return "[" + LocalDateTime.now().format(TIMESTAMP) + "] " + line;
    }

    /**
     * Appends {@code lines} to the configured log file, creating the directory and file if they do
     * not yet exist.
     */
    private void appendAll(List<String> lines) {
        try {
            // The configured path is resolved against the plugin data folder, so a relative name
            // like logs/wipes.log lands beneath it.
            File file = new File(plugin.getDataFolder(), config.logFile());
            Path path = file.toPath();

            Path parent = path.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }

            // CREATE with APPEND creates the file once and afterwards only adds to its end.
            Files.write(path,
                    lines,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (IOException | RuntimeException ex) {
            // A failed write must not turn into a failed wipe.
            log.warning(
                    "Could not write to the wipe audit log (" + config.logFile() + ").", ex);
        }
    }
}
