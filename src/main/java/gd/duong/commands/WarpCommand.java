/*
 * Stores named warp locations shared by all players in one YAML configuration. The configuration
 * is held in memory in warpsConfig and written back in full after each set, while tp only reads
 * it. onCommand accepts only "set" or "tp" followed by exactly one name, and anything else gets
 * the usage line. A tp goes through handleTeleportWarp, which uses the same optional stand-still
 * wait as /tpa.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.io.File;
import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Server-wide named warps, kept in warps.yml as warps.<name>: loaded when the command is created and
 * written on every set.
 */
public class WarpCommand implements CommandExecutor {

    /**
     * Supplies the data folder, the logger and the wait setting, and owns the delayed task.
     */
    private final SimpleQOLCommands plugin;
    private final File warpsFile;
    private final FileConfiguration warpsConfig;

    public WarpCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
        // Resolved once against the data folder, and used both for loading and for every save.
        this.warpsFile = new File(plugin.getDataFolder(), "warps.yml");
        // A missing file gives no warps; it is written on the first set.
        this.warpsConfig = YamlConfiguration.loadConfiguration(warpsFile);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Player player = (Player) sender;

        // Only two arguments reach an action. /warp set with no name, or a name that splits into
        // more words, falls to usage.
        if (args.length == 2) {
            // The name goes unchanged into a dotted path, so a name such as a.b becomes the nested
            // keys warps, a, b.
            String warpName = args[1];
            // Only the action is lower-cased, so TP works while warp names keep their case: Hub
            // and hub are separate warps.
            switch (args[0].toLowerCase()) {
                case "set":
                    // Setting an existing name overwrites that warp.
                    warpsConfig.set("warps." + warpName, player.getLocation());
                    // A failed save is only logged. The warp still exists in memory until a
                    // restart, and the player still sees the success message.
                    try {
                        warpsConfig.save(warpsFile);
                    } catch (IOException e) {
                        plugin.getLogger().severe("Could not save warps.yml! " + e.getMessage());
                    }
                    player.sendMessage(ChatColor.GREEN + "Warp " + warpName + " set!");
                    return true;
                case "tp":
                    handleTeleportWarp(player, warpName);
                    return true;
                // Any other action leaves the switch and gets the usage line below.
                default:
                    break;
            }
        }
        player.sendMessage(ChatColor.RED + "Usage: /warp <set/tp> <name>");
        return true;
    }

    private void handleTeleportWarp(Player player, String warpName) {
        // The pattern gives warpLoc only when the stored value is a Location. After setting a.b,
        // /warp tp a finds a section rather than a Location, so it counts as not found.
        if (!(warpsConfig.get("warps." + warpName) instanceof Location warpLoc)) {
            player.sendMessage(ChatColor.RED + "Warp " + warpName + " not found!");
            return;
        }
        // Read on each tp. A missing key, 0 or a negative value teleports at once.
        int teleportWaitTime = plugin.getConfig().getInt("teleport-wait-time-seconds", 0);

        if (teleportWaitTime > 0) {
            player.sendMessage(ChatColor.YELLOW + "Teleporting in " + teleportWaitTime + " seconds. Do not move!");
            // warpLoc is fixed at lookup, so overwriting the warp during the wait does not change
            // the destination. The delay is the seconds times 20 ticks, so 3 gives 60.
            new BukkitRunnable() {
                // Same rule as /home: any change in position or facing cancels the teleport.
                Location initialLocation = player.getLocation();

                @Override
                public void run() {
                    // A player who went offline during the wait is skipped without a message.
                    if (player.isOnline() && player.getLocation().equals(initialLocation)) {
                        player.teleport(warpLoc);
                        player.sendMessage(ChatColor.GREEN + "Teleported to warp " + warpName + "!");
                    } else if (player.isOnline()) {
                        player.sendMessage(ChatColor.RED + "Teleport cancelled because you moved!");
                    }
                }
            }.runTaskLater(plugin, teleportWaitTime * 20L);
        } else {
            player.teleport(warpLoc);
            player.sendMessage(ChatColor.GREEN + "Teleported to warp " + warpName + "!");
        }
    }
}
