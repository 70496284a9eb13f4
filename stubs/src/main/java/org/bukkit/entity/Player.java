package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;

/** Stand-in for a player of the console server. What it is sent prints as "[name] text". */
public class Player implements CommandSender {

    private final String name;
    private final PrintStream out;
    private Location location;
    private boolean online = true;

    public Player(String name, Location location, PrintStream out) {
        this.name = name;
        this.location = location;
        this.out = out;
    }

    /** Made from the name, so it is the same at every start. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    /** Fires PlayerTeleportEvent, then moves the player. */
    public void teleport(Location to) {
        Bukkit.getPluginManager().callEvent(new PlayerTeleportEvent(this, location, to));
        location = to;
    }

    /** The console's move: no event is fired. */
    public void walkTo(Location to) {
        location = to;
    }

    public void quit() {
        online = false;
    }
}
