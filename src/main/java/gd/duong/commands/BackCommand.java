/*
 * Keeps one return point per player, refreshed by position-changing teleports and by death while
 * enable-back-command-on-death is on, and lets /back send the player there at once or after a
 * configured delay that is dropped if they move. Teleports from /spawn and /home also raise
 * teleport events, so the point before them is recorded too. A successful /back clears the point,
 * and pending delayed tasks are tracked so a new /back replaces an earlier one.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class BackCommand implements CommandExecutor, Listener {

    private final SimpleQOLCommands plugin;
    /**
     * Holds only the latest point per player, and each teleport or death overwrites it; it lives
     * in memory only.
     */
    private final Map<UUID, Location> lastLocations; // UUID -> previous location
    private final Map<UUID, BukkitRunnable> teleportTasks; // UUID -> teleport task

    public BackCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
        this.lastLocations = new HashMap<>();
        this.teleportTasks = new HashMap<>();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Player player = (Player) sender;
        UUID playerUuid = player.getUniqueId();

        if (lastLocations.containsKey(playerUuid)) {
            Location lastLoc = lastLocations.get(playerUuid);
            // A missing key reads as 0, which takes the instant branch below, and negative values
            // do too.
            int teleportWaitTime = plugin.getConfig().getInt("teleport-wait-time-seconds", 0);

            // Cancel any existing teleport task for this player
            if (teleportTasks.containsKey(playerUuid)) {
                // A cancelled task never runs, so it cannot remove its own entry; the explicit
                // remove keeps the map accurate.
                teleportTasks.get(playerUuid).cancel();
                teleportTasks.remove(playerUuid);
                player.sendMessage(ChatColor.YELLOW + "Previous teleport cancelled.");
            }

            if (teleportWaitTime > 0) {
                player.sendMessage(ChatColor.YELLOW + "Teleporting in " + teleportWaitTime + " seconds. Do not move!");
                BukkitRunnable task = new BukkitRunnable() {
                    // Captured when the task is created, so any change of position or facing
                    // before it fires counts as moving, since Location equality also compares yaw
                    // and pitch.
                    Location initialLocation = player.getLocation();

                    @Override
                    public void run() {
                        if (player.isOnline()) {
                            if (player.getLocation().equals(initialLocation)) {
                                player.teleport(lastLoc);
                                player.sendMessage(ChatColor.GREEN + "Teleported back to your previous location!");
                                lastLocations.remove(playerUuid); // Clear last location after successful back teleport
                            } else {
                                player.sendMessage(ChatColor.RED + "Teleport cancelled because you moved!");
                            }
                        }
                        teleportTasks.remove(playerUuid); // Remove task regardless of success/failure
                    }
                };
                // Seconds become server ticks at 20 per second, e.g. a wait of 3 seconds gives a
                // 60-tick delay; the long literal keeps the product in long arithmetic.
                task.runTaskLater(plugin, teleportWaitTime * 20L); // 20 ticks = 1 second
                teleportTasks.put(playerUuid, task);
            } else {
                player.teleport(lastLoc);
                player.sendMessage(ChatColor.GREEN + "Teleported back to your previous location!");
                // Runs after the teleport, so it also discards the entry that this teleport's own
                // event just recorded, leaving nothing to bounce back to.
                lastLocations.remove(playerUuid);
            }
        } else {
            player.sendMessage(ChatColor.RED + "No previous location found to teleport back to.");
        }
        return true;
    }

    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        // Only store the last location if the teleport actually changed location
        if (!event.isCancelled() && event.getFrom() != null && event.getTo() != null && !event.getFrom().equals(event.getTo())) {
            // Teleport recording is controlled by the death setting, so turning it off stops /back
            // from learning any new points.
            boolean enableBackOnDeath = plugin.getConfig().getBoolean("enable-back-command-on-death", true);
            if (enableBackOnDeath) {
                lastLocations.put(event.getPlayer().getUniqueId(), event.getFrom());
            }
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        boolean enableBackOnDeath = plugin.getConfig().getBoolean("enable-back-command-on-death", true);
        if (enableBackOnDeath) {
            // Store the player's death location
            lastLocations.put(event.getEntity().getUniqueId(), event.getEntity().getLocation());
            event.getEntity().sendMessage(ChatColor.YELLOW + "You can use /back to return to your death spot.");
        }
    }
}
