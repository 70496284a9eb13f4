/*
 * Loads the plug-in named in plugin.yml through the given class loader and enables it. It then
 * maps each console line to a player, world, event, scheduler or command action, printing failures
 * instead of throwing them.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the game server, driven from the console: it loads a plug-in as a server does, then
 * carries out one line at a time (the forms are listed in README.md).
 */
public class ConsoleServer {

    final PluginManager pluginManager = new PluginManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final Map<String, PluginCommand> commands = new HashMap<>();
    final Map<String, Player> players = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final PrintStream out;
    public final JavaPlugin plugin;

    /**
     * Loads the plug-in that plugin.yml names, with its data folder plugins/NAME, and enables it.
     */
    public ConsoleServer(File folder, ClassLoader loader, PrintStream out) throws Exception {
        // Each new server overwrites the static one, so a test can build a second server. The real
        // Bukkit.setServer throws when a server is already set.
        Bukkit.server = this;
        this.out = out;
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<?, ?>) description.get("commands")).keySet().forEach(command -> commands.put((String) command, new PluginCommand()));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name));
        plugin.onEnable();
    }

    World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private Location at(World world, String[] words, int i) {
        return new Location(world, Double.parseDouble(words[i]), Double.parseDouble(words[i + 1]), Double.parseDouble(words[i + 2]), 0, 0);
    }

    /** Carries out one console line; a fault is printed, not thrown. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> players.put(words[1], new Player(words[1], world("world").getSpawnLocation(), out));
                // A move only sets the location and fires no event, whereas a real server fires
                // PlayerMoveEvent when a player walks.
                case "move" -> player(words[1]).walkTo(at(words.length > 5 ? world(words[5]) : player(words[1]).getWorld(), words, 2));
                case "setspawn" -> world(words[1]).spawn = at(world(words[1]), words, 2);
                case "die" -> pluginManager.callEvent(new PlayerDeathEvent(player(words[1])));
                case "quit" -> {
                    player(words[1]).quit();
                    pluginManager.callEvent(new PlayerQuitEvent(players.remove(words[1])));
                }
                case "wait" -> scheduler.advance(Long.parseLong(words[1]) * 20);
                case "where" -> {
                    Location location = player(words[1]).getLocation();
                    out.println(words[1] + ": " + location.world.getName() + " " + location.x + " " + location.y + " " + location.z);
                }
                default -> {
                    boolean byPlayer = !words[0].startsWith("/");
                    CommandSender console = message -> out.println("[CONSOLE] " + ChatColor.stripColor(message));
                    String label = words[byPlayer ? 1 : 0].substring(1);
                    PluginCommand command = commands.get(label);
                    if (command == null) {
                        out.println("Unknown command: /" + label);
                    } else {
                        command.execute(byPlayer ? player(words[0]) : console, label, Arrays.copyOfRange(words, byPlayer ? 2 : 1, words.length));
                    }
                }
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e);
        }
    }

    /** Runs the plug-in jar given until stop or the end of input. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        ClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, ConsoleServer.class.getClassLoader());
        ConsoleServer server = new ConsoleServer(new File("."), loader, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            server.handle(line);
        }
        server.plugin.onDisable();
    }
}
