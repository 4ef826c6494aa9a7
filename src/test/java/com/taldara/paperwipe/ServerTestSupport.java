package com.taldara.paperwipe;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with the plug-in in a folder of each test's own. */
abstract class ServerTestSupport {

    /**
     * A fixed UUID lets tests assert the keys of the pending and exemption stores.
     */
    static final String ALEX_UUID = "00000000-0000-0000-0000-00000000a1e7";

    /**
     * Clickable parts appear in the received text as <command>; group 1 is the command the click
     * runs.
     */
    private static final Pattern CLICK = Pattern.compile("<(/paper:callback \\d+)>");

    @TempDir
    Path folder;
    Server server;

    /** Writes players.yml (when given), then starts the server and the plug-in. */
    void start(String playersYml) throws Exception {
        if (playersYml != null) {
            Files.writeString(folder.resolve("players.yml"), playersYml);
        }
        server = Server.start(folder.toFile());
    }

    /** Writes the plug-in's bundled {@code file} with these paths set into its data folder. */
    void configure(String file, Object... pathsAndValues) throws Exception {
        YamlConfiguration yaml = new YamlConfiguration();
        // Each call starts from the bundled file, so earlier settings written to the same file are
        // lost.
        try (var in = getClass().getResourceAsStream("/" + file)) {
            yaml.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Arguments come in path and value pairs; an odd count throws on the missing value.
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            yaml.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        yaml.save(data(file).toFile());
    }

    /** players.yml entries for {@code count} new players named P0, P1 and so on. */
    static String numberedPlayers(int count) {
        // Each {} entry is a player with no stored data.
        return IntStream.range(0, count).mapToObj(i -> "P" + i + ": {}\n").collect(Collectors.joining());
    }

    Path data(String name) {
        return folder.resolve("plugins/PaperWipe").resolve(name);
    }

    String read(String dataFile) throws Exception {
        // A missing file reads as empty text, so contains checks fail instead of throwing.
        return Files.exists(data(dataFile)) ? Files.readString(data(dataFile)) : "";
    }

    CommandSender console() {
        return server.getConsoleSender();
    }

    /** Runs the line as {@code sender} and returns what it was sent meanwhile, one line each. */
    String run(CommandSender sender, String line) {
        // Only messages sent while the line runs are returned; later ones, such as those after
        // ticks, are not.
        int before = sender.received().size();
        server.dispatchCommand(sender, line);
        return String.join("\n", sender.received().subList(before, sender.received().size()));
    }

    /** Clicks the {@code index}th clickable part of {@code message} as {@code player}. */
    String click(Player player, String message, int index) {
        Matcher matcher = CLICK.matcher(message);
        // find runs index + 1 times; with fewer clickable parts, group throws
        // IllegalStateException.
        for (int i = 0; i <= index; i++) {
            matcher.find();
        }
        return run(player, matcher.group(1));
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /** Stops the server and reads the players.yml it wrote. */
    YamlConfiguration stopAndReadPlayers() {
        // stopServer calls stop again after the test, so stop is called twice.
        server.stop();
        return YamlConfiguration.loadConfiguration(folder.resolve("players.yml").toFile());
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }
}
