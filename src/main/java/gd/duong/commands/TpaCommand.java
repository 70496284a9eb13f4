/*
 * Handles teleport requests between online players. onCommand sends "accept" and "deny" to the
 * pending entry held for the sender, and sends any other single word to handleRequest, which
 * records the sender as the requester against the named target. An accept passes the removed
 * requester to handleAccept. handleAccept moves the requester either at once or after the
 * configured wait, as long as the requester has not moved. onPlayerQuit clears the shared map of
 * anyone who leaves, but only once this object is registered as a listener.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Teleport requests: /tpa <player> asks to be teleported to that player, who answers with
 * /tpa accept or /tpa deny.
 */
public class TpaCommand implements CommandExecutor, Listener {

    /**
     * Used for the config, which is read on each accept, and as the owner of the delayed teleport
     * task.
     */
    private final SimpleQOLCommands plugin;
    // One pending request per target: a newer one to the same target replaces it.
    private final Map<UUID, Player> tpaRequests; // target UUID -> requester

    public TpaCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
        // Starts empty and lives only in memory, so a restart forgets every pending request.
        this.tpaRequests = new HashMap<>();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Player player = (Player) sender;

        // Exactly one argument is accepted, so both /tpa and /tpa a b get the usage line.
        if (args.length != 1) {
            player.sendMessage(ChatColor.RED + "Usage: /tpa <player|accept|deny>");
        } else if (args[0].equalsIgnoreCase("accept") || args[0].equalsIgnoreCase("deny")) {
            // Taking the entry out before choosing means accept and deny both use up the request,
            // so a second accept finds nothing. The words are matched without case before any name
            // lookup, so /tpa Accept answers, and accept and deny are never looked up as player
            // names.
            Player requester = tpaRequests.remove(player.getUniqueId());
            if (requester == null) {
                player.sendMessage(ChatColor.RED + "You have no pending teleport request.");
            } else if (args[0].equalsIgnoreCase("accept")) {
                handleAccept(player, requester);
            } else {
                requester.sendMessage(ChatColor.RED + player.getName() + " denied your teleport request.");
                player.sendMessage(ChatColor.YELLOW + "Teleport request denied.");
            }
        } else {
            handleRequest(player, args[0]);
        }
        return true;
    }

    private void handleRequest(Player player, String targetName) {
        Player target = Bukkit.getPlayer(targetName);
        // An unknown name stores nothing, so no earlier request to anyone is lost.
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player " + targetName + " not found!");
            return;
        }
        // Replaces any earlier requester for this target without telling them. One requester can
        // still be waiting on several targets at once.
        tpaRequests.put(target.getUniqueId(), player);
        target.sendMessage(ChatColor.YELLOW + player.getName() + " wants to teleport to you. Type /tpa accept or /tpa deny.");
        player.sendMessage(ChatColor.GREEN + "Teleport request sent to " + target.getName() + "!");
    }

    private void handleAccept(Player player, Player requester) {
        player.sendMessage(ChatColor.GREEN + "Teleport request from " + requester.getName() + " accepted.");
        // Read fresh on each accept. A missing key, 0 or a negative value means an instant
        // teleport.
        int teleportWaitTime = plugin.getConfig().getInt("teleport-wait-time-seconds", 0);

        if (teleportWaitTime > 0) {
            requester.sendMessage(ChatColor.YELLOW + "Teleporting in " + teleportWaitTime + " seconds. Do not move!");
            // The requester's spot is captured when the task is made, but the target's location is
            // read only when the task runs. So the requester lands where the target stands at the
            // end of the wait. The delay is the seconds times 20 ticks, so 3 seconds gives 60
            // ticks, and the long literal keeps the product a long.
            new BukkitRunnable() {
                // The requester must stand still, as for /spawn and /home.
                Location initialLocation = requester.getLocation();

                @Override
                public void run() {
                    // Location equality covers world, coordinates and facing, so turning the head
                    // also cancels. A requester who went offline is skipped without a message.
                    if (requester.isOnline() && requester.getLocation().equals(initialLocation)) {
                        requester.teleport(player.getLocation());
                        requester.sendMessage(ChatColor.GREEN + "Teleported to " + player.getName() + "!");
                    } else if (requester.isOnline()) {
                        requester.sendMessage(ChatColor.RED + "Teleport cancelled because you moved!");
                    }
                }
            }.runTaskLater(plugin, teleportWaitTime * 20L);
        } else {
            requester.teleport(player.getLocation());
            requester.sendMessage(ChatColor.GREEN + "Teleported to " + player.getName() + "!");
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Requests to and from a player who left are dropped, so accept never acts for them.
        UUID playerUuid = event.getPlayer().getUniqueId();
        // Drops the request that was waiting on the leaver as its target.
        tpaRequests.remove(playerUuid);
        // removeIf on values() writes through to the map. Comparing UUIDs rather than Player
        // objects matches the leaver's entries whatever object they hold.
        tpaRequests.values().removeIf(requester -> requester.getUniqueId().equals(playerUuid));
    }
}
