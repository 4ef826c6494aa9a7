// Stand-in for the Paper server: it loads the plug-in whose plugin.yml is on the classpath, keeps
// the known players in players.yml, runs commands and ticks, and reads console lines.
package org.bukkit;

import com.mojang.brigadier.CommandDispatcher;

import io.papermc.paper.adventure.ClickCallbacks;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.kyori.adventure.text.Component;

import org.bukkit.advancement.Advancement;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * One server in one folder. {@link #main} runs it on the console; tests call {@link #start} and
 * drive it through {@link #console}, {@link #join}, {@link #dispatchCommand} and {@link #tick}.
 */
public final class Server {

    private final File folder;
    private final CommandSender console = new CommandSender("CONSOLE");
    /** Every known player by lower-case name, in players.yml order. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<Player> online = new LinkedHashSet<>();
    /** The advancement keys named in players.yml. */
    private final Set<String> advancements = new LinkedHashSet<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandMap commandMap = new CommandMap();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private JavaPlugin plugin;
    private boolean running = true;

    private Server(File folder) {
        this.folder = folder;
    }

    /** Runs the server in the folder given (default: here) until {@code stop} or the end of input. */
    public static void main(String[] args) throws Exception {
        Server server = start(new File(args.length > 0 ? args[0] : "."));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ex) {
                ex.printStackTrace(System.out);
            }
            lines.add("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            long tickEnd = System.currentTimeMillis() + 50;
            try {
                for (String line = lines.poll(); line != null && server.running; line = lines.poll()) {
                    if (!line.isBlank()) {
                        server.console(line);
                    }
                }
                if (server.running) {
                    server.tick();
                }
            } catch (RuntimeException ex) {
                ex.printStackTrace(System.out);
            }
            Thread.sleep(Math.max(0, tickEnd - System.currentTimeMillis()));
        }
        System.exit(0);
    }

    /** Reads players.yml in {@code folder}, then loads, enables and registers the plug-in. */
    public static Server start(File folder) throws Exception {
        Server server = new Server(folder);
        Bukkit.setServer(server);
        File playersFile = server.playersFile();
        YamlConfiguration known = playersFile.exists() ? YamlConfiguration.loadConfiguration(playersFile) : new YamlConfiguration();
        for (String name : known.getKeys(false)) {
            ConfigurationSection data = known.getConfigurationSection(name);
            server.players.put(name.toLowerCase(Locale.ROOT), new Player(name, data));
            ConfigurationSection awarded = data.getConfigurationSection("advancements");
            if (awarded != null) {
                server.advancements.addAll(awarded.getKeys(false));
            }
        }
        server.commandMap.getKnownCommands().put("say", new Command("say") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                server.broadcast("[Server] " + String.join(" ", args));
                return true;
            }
        });
        server.loadPlugin();
        return server;
    }

    private void loadPlugin() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        YamlConfiguration description = new YamlConfiguration();
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("No plugin.yml on the classpath");
            }
            description.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        PluginMeta meta = new PluginMeta(description.getString("name", null), description.getString("version", null));
        plugin = (JavaPlugin) Class.forName(description.getString("main", null), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, meta, new File(folder, "plugins/" + meta.getName()));
        pluginManager.enablePlugin(plugin);
        plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, new ReloadableRegistrarEvent<>(new Commands(dispatcher)));
    }

    /** Runs one console line: stop, join NAME, as NAME LINE, tab NAME|console LINE, or a command. */
    public void console(String line) {
        String[] words = line.stripLeading().split(" +", 3);
        switch (words[0]) {
            case "stop" -> stop();
            case "join" -> join(words[1]);
            case "as" -> {
                Player player = getPlayerExact(words[1]);
                if (player == null) {
                    console.sendMessage(Component.text(words[1] + " is not online."));
                } else {
                    dispatchCommand(player, words[2]);
                }
            }
            case "tab" -> {
                CommandSender sender = words[1].equalsIgnoreCase("console") ? console : getPlayerExact(words[1]);
                System.out.println(sender == null ? words[1] + " is not online." : String.join(" ", complete(sender, words[2])));
            }
            default -> dispatchCommand(console, line);
        }
    }

    /** Brings the player online, a new known player if the name is new, and fires PlayerJoinEvent. */
    public Player join(String name) {
        Player player = players.computeIfAbsent(name.toLowerCase(Locale.ROOT),
                key -> new Player(name, new YamlConfiguration()));
        if (online.add(player)) {
            System.out.println(player.getName() + " joined the game.");
            pluginManager.callEvent(new PlayerJoinEvent(player));
        }
        return player;
    }

    /**
     * Runs a command line (the leading / optional): a brigadier root first, then a command map
     * label. @return false when neither knows the label
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.strip().replaceFirst("^/", "").split(" +");
        String label = words[0].toLowerCase(Locale.ROOT);
        if (label.equals("paper:callback") && words.length == 2) {
            ClickCallbacks.run(words[1], sender);
            return true;
        }
        CommandSourceStack source = new CommandSourceStack(sender);
        if (dispatcher.knows(label, source)) {
            if (!dispatcher.execute(words, source)) {
                sender.sendMessage(Component.text("Incomplete or wrong arguments: /" + String.join(" ", words)));
            }
            return true;
        }
        Command command = commandMap.getKnownCommands().get(label);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: /" + label));
            return false;
        }
        command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** The completions of the last word of a partly typed line. */
    public List<String> complete(CommandSender sender, String partialLine) {
        String[] words = partialLine.stripLeading().replaceFirst("^/", "").split(" +", -1);
        if (words.length < 2) {
            return List.of();
        }
        CommandSourceStack source = new CommandSourceStack(sender);
        if (dispatcher.knows(words[0], source)) {
            return dispatcher.complete(words, source);
        }
        Command command = commandMap.getKnownCommands().get(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick() {
        scheduler.tick();
    }

    /** Disables the plug-in and writes players.yml back; a second call does nothing. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        pluginManager.disablePlugin(plugin);
        YamlConfiguration file = new YamlConfiguration();
        players.values().forEach(player -> player.save(file));
        try {
            file.save(playersFile());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        // Hands out the live, changeable set, where Bukkit gives a view that cannot be changed, so
        // a caller here can alter who counts as online.
        return online;
    }

    public OfflinePlayer[] getOfflinePlayers() {
        return players.values().toArray(new OfflinePlayer[0]);
    }

    public Player getPlayerExact(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return online.contains(player) ? player : null;
    }

    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public Iterator<Advancement> advancementIterator() {
        // Yields only the keys named in players.yml when the server started, where Bukkit iterates
        // every advancement the server has loaded.
        return advancements.stream().map(Advancement::new).iterator();
    }

    private File playersFile() {
        return new File(folder, "players.yml");
    }

    private void broadcast(String message) {
        console.sendMessage(Component.text(message));
        online.forEach(player -> player.sendMessage(Component.text(message)));
    }
}
