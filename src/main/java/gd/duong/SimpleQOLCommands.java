/*
 * Starts the plugin: on enable it writes the default config if absent, creates the in-memory home
 * map, builds one handler per command and binds each to its command name, then subscribes the /tpa
 * and /back handlers to server events. The home map lives here and is handed out by reference, so
 * HomeCommand fills and edits this same object. It must exist before HomeCommand is constructed,
 * because that constructor reads it and loads homes.yml into it.
 */
package gd.duong;

import gd.duong.commands.BackCommand;
import gd.duong.commands.HomeCommand;
import gd.duong.commands.SpawnCommand;
import gd.duong.commands.TpaCommand;
import gd.duong.commands.WarpCommand;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimpleQOLCommands extends JavaPlugin {

    /**
     * Maps player UUID to home number to location; HomeCommand reads and writes this same
     * instance.
     */
    private Map<UUID, Map<Integer, Location>> playerHomesData;
    private Logger logger;

    @Override
    public void onEnable() {
        logger = getLogger();
        logger.info("SimpleQOLCommands has been enabled!");

        saveDefaultConfig();
        playerHomesData = new HashMap<>();

        // Initialize command handlers
        SpawnCommand spawnCommand = new SpawnCommand(this);
        TpaCommand tpaCommand = new TpaCommand(this);
        HomeCommand homeCommand = new HomeCommand(this);
        BackCommand backCommand = new BackCommand(this);
        WarpCommand warpCommand = new WarpCommand(this);

        // Register commands
        getCommand("spawn").setExecutor(spawnCommand);
        getCommand("tpa").setExecutor(tpaCommand);
        getCommand("home").setExecutor(homeCommand);
        getCommand("back").setExecutor(backCommand);
        getCommand("warp").setExecutor(warpCommand);

        // Register event listeners
        Bukkit.getPluginManager().registerEvents(tpaCommand, this);
        Bukkit.getPluginManager().registerEvents(backCommand, this);
    }

    @Override
    public void onDisable() {
        logger.info("SimpleQOLCommands has been disabled!");
    }

    public Map<UUID, Map<Integer, Location>> getPlayerHomesData() {
        return playerHomesData;
    }
}
