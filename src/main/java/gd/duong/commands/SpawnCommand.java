/*
 * Sends a player to the spawn point of the world they are in, either at once or after the
 * configured teleport wait, and drops the delayed teleport if they move. At most one delayed spawn
 * teleport per player is kept in teleportTasks: a new /spawn cancels the pending one, and a task
 * deletes its own entry when it fires.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class SpawnCommand implements CommandExecutor {

    private final SimpleQOLCommands plugin;
    /**
     * Entries exist only between scheduling and the task firing or being replaced by a newer
     * /spawn.
     */
    private final Map<UUID, BukkitRunnable> teleportTasks; // Pending delayed teleports

    public SpawnCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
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

        // Cancel any existing teleport task for this player
        if (teleportTasks.containsKey(playerUuid)) {
            teleportTasks.get(playerUuid).cancel();
            // Cancelled tasks never run, so their self-removal would not happen; this remove does
            // it instead.
            teleportTasks.remove(playerUuid);
            player.sendMessage(ChatColor.YELLOW + "Previous teleport cancelled.");
        }

        World world = player.getWorld();
        // Read when the command runs, so the destination stays fixed even if the player changes
        // worlds during the wait.
        Location spawnLocation = world.getSpawnLocation();

        // Get teleport wait time from config
        int teleportWaitTime = plugin.getConfig().getInt("teleport-wait-time-seconds", 0);

        if (teleportWaitTime > 0) {
            player.sendMessage(ChatColor.YELLOW + "Teleporting to spawn in " + teleportWaitTime + " seconds. Do not move!");
            BukkitRunnable task = new BukkitRunnable() {
                Location initialLocation = player.getLocation();

                @Override
                public void run() {
                    if (player.isOnline()) {
                        // Any change of position or facing since scheduling fails this check; an
                        // offline player is skipped silently.
                        if (player.getLocation().equals(initialLocation)) {
                            player.teleport(spawnLocation);
                            player.sendMessage(ChatColor.GREEN + "You have been teleported to the world's spawn!");
                        } else {
                            player.sendMessage(ChatColor.RED + "Teleport cancelled because you moved!");
                        }
                    }
                    teleportTasks.remove(playerUuid); // Remove task from map once done
                }
            };
            // A wait of 2 seconds, for example, gives 40 ticks.
            task.runTaskLater(plugin, teleportWaitTime * 20L); // 20 ticks = 1 second
            teleportTasks.put(playerUuid, task);
        } else {
            player.teleport(spawnLocation);
            player.sendMessage(ChatColor.YELLOW + "You have been teleported to the world's spawn!");
        }
        return true;
    }
}
