package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Stand-in for the server API's PlayerTeleportEvent, fired by Player.teleport before the player
 * moves.
 */
public class PlayerTeleportEvent {

    private final Player player;
    private final Location from;
    private final Location to;

    public PlayerTeleportEvent(Player player, Location from, Location to) {
        this.player = player;
        this.from = from;
        this.to = to;
    }

    public Player getPlayer() {
        return player;
    }

    public Location getFrom() {
        return from;
    }

    public Location getTo() {
        return to;
    }

    /** Nothing in this stand-in cancels a teleport. */
    public boolean isCancelled() {
        return false;
    }
}
