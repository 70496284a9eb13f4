package org.bukkit;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for the server API's static entry point: it hands on to the running ConsoleServer. */
public final class Bukkit {

    static ConsoleServer server;

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static Player getPlayer(String name) {
        return server.players.get(name);
    }

    // A world is made on first use.
    public static World getWorld(String name) {
        return server.world(name);
    }

    public static PluginCommand getPluginCommand(String name) {
        return server.commands.get(name);
    }
}
