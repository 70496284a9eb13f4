/*
 * Handles /home set and /home tp, keeping homes by player UUID and number in the plugin's shared
 * map and mirroring them to homes.yml in the data folder. The constructor creates the folder and
 * file if needed, parses the YAML, then loads every player's homes into the shared map, so saved
 * homes are available as soon as the plugin enables. Each successful set rewrites the whole file
 * from memory. Teleports read only from memory and may wait a configured number of seconds,
 * cancelled if the player moves.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class HomeCommand implements CommandExecutor {

    private final SimpleQOLCommands plugin;
    /**
     * The same instance the plugin returns from getPlayerHomesData, not a copy, so anything put
     * here is visible there.
     */
    private final Map<UUID, Map<Integer, Location>> playerHomes;
    private final File homesFile;
    /**
     * Assigned only by setupHomesFile; loadHomes and saveHomes both need it set first, which the
     * constructor's call order ensures.
     */
    private FileConfiguration homesConfig;

    public HomeCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
        this.playerHomes = plugin.getPlayerHomesData();

        this.homesFile = new File(plugin.getDataFolder(), "homes.yml");
        setupHomesFile();
        loadHomes();
    }

    private void setupHomesFile() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        // A freshly created empty file parses to an empty configuration, so loadHomes then finds
        // no homes section.
        if (!homesFile.exists()) {
            try {
                homesFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create homes.yml! " + e.getMessage());
            }
        }
        homesConfig = YamlConfiguration.loadConfiguration(homesFile);
    }

    private void loadHomes() {
        // Expected layout is homes.<uuid>.<number> holding a location, for example homes.<uuid>.2
        // for that player's home 2.
        if (homesConfig.isConfigurationSection("homes")) {
            for (String playerUuidStr : homesConfig.getConfigurationSection("homes").getKeys(false)) {
                UUID playerUuid = UUID.fromString(playerUuidStr);
                Map<Integer, Location> playerHomeMap = new HashMap<>();
                if (homesConfig.isConfigurationSection("homes." + playerUuidStr)) {
                    for (String homeNumStr : homesConfig.getConfigurationSection("homes." + playerUuidStr).getKeys(false)) {
                        try {
                            int homeNum = Integer.parseInt(homeNumStr);
                            // saveHomes writes locations through Bukkit's config serialization, so
                            // reading one back yields a Location; null results are skipped.
                            Location loc = (Location) homesConfig.get("homes." + playerUuidStr + "." + homeNum);
                            if (loc != null) {
                                playerHomeMap.put(homeNum, loc);
                            }
                        } catch (NumberFormatException e) {
                            plugin.getLogger().warning("Invalid home number found in homes.yml for player " + playerUuidStr + ": " + homeNumStr);
                        }
                    }
                }
                playerHomes.put(playerUuid, playerHomeMap);
            }
        }
    }

    private void saveHomes() {
        // Clearing the whole section first makes the file an exact copy of the in-memory map,
        // including removals, rather than a merge with old entries.
        homesConfig.set("homes", null); // Clear existing homes to overwrite
        for (Map.Entry<UUID, Map<Integer, Location>> playerEntry : playerHomes.entrySet()) {
            String playerUuidStr = playerEntry.getKey().toString();
            for (Map.Entry<Integer, Location> homeEntry : playerEntry.getValue().entrySet()) {
                homesConfig.set("homes." + playerUuidStr + "." + homeEntry.getKey(), homeEntry.getValue());
            }
        }
        try {
            // A failed write is only logged; the in-memory home stays set, so memory and file can
            // differ until a later save succeeds.
            homesConfig.save(homesFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save homes.yml! " + e.getMessage());
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Player player = (Player) sender;
        UUID playerUuid = player.getUniqueId();

        if (args.length >= 1) {
            // Lower-cased so "SET" or "Tp" match the cases below.
            String subCommand = args[0].toLowerCase();

            switch (subCommand) {
                case "set":
                    // Usage: /home set <number>
                    handleSetHome(player, playerUuid, args);
                    break;
                case "tp":
                    // Usage: /home tp <number>
                    handleTeleportHome(player, playerUuid, args);
                    break;
                case "setname":
                    // Not implemented yet
                    player.sendMessage(ChatColor.YELLOW + "The 'setname' command is not yet fully implemented in this recreation.");
                    break;
                default:
                    player.sendMessage(ChatColor.RED + "Usage: /home <set/tp/setname> [number] [name]");
                    break;
            }
        } else {
            player.sendMessage(ChatColor.RED + "Usage: /home <set/tp/setname> [number] [name]");
        }
        return true;
    }

    private void handleSetHome(Player player, UUID playerUuid, String[] args) {
        // Needs exactly two arguments: "/home set 2" gives args ["set", "2"], while a missing or
        // extra argument prints usage.
        if (args.length == 2) {
            try {
                int homeNumber = Integer.parseInt(args[1]);
                // Zero and negative numbers are refused here, while tp accepts any integer and
                // simply reports unknown numbers as not found.
                if (homeNumber >= 1) {
                    Map<Integer, Location> homes = playerHomes.computeIfAbsent(playerUuid, k -> new HashMap<>());
                    // Setting an existing number overwrites it with the current position, and the
                    // save right after persists every player's homes, not just this one.
                    homes.put(homeNumber, player.getLocation());
                    saveHomes();
                    player.sendMessage(ChatColor.GREEN + "Home " + homeNumber + " set!");
                } else {
                    player.sendMessage(ChatColor.RED + "Home number must be 1 or greater.");
                }
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Usage: /home set <number>");
            }
        } else {
            player.sendMessage(ChatColor.RED + "Usage: /home set <number>");
        }
    }

    private void handleTeleportHome(Player player, UUID playerUuid, String[] args) {
        if (args.length == 2) {
            try {
                int homeNumber = Integer.parseInt(args[1]);
                Map<Integer, Location> homes = playerHomes.get(playerUuid);
                if (homes != null && homes.containsKey(homeNumber)) {
                    Location homeLoc = homes.get(homeNumber);
                    int teleportWaitTime = plugin.getConfig().getInt("teleport-wait-time-seconds", 0);

                    // With a wait of, for example, 5 seconds, the task below runs 100 ticks later.
                    if (teleportWaitTime > 0) {
                        player.sendMessage(ChatColor.YELLOW + "Teleporting in " + teleportWaitTime + " seconds. Do not move!");
                        new BukkitRunnable() {
                            Location initialLocation = player.getLocation();

                            @Override
                            public void run() {
                                // An offline player gets no message and no teleport; turning
                                // counts as moving, since Location equality compares yaw and
                                // pitch.
                                if (player.isOnline() && player.getLocation().equals(initialLocation)) {
                                    player.teleport(homeLoc);
                                    player.sendMessage(ChatColor.GREEN + "Teleported to home " + homeNumber + "!");
                                } else if (player.isOnline()) {
                                    player.sendMessage(ChatColor.RED + "Teleport cancelled because you moved!");
                                }
                            }
                        }.runTaskLater(plugin, teleportWaitTime * 20L);
                    } else {
                        player.teleport(homeLoc);
                        player.sendMessage(ChatColor.GREEN + "Teleported to home " + homeNumber + "!");
                    }
                } else {
                    player.sendMessage(ChatColor.RED + "Home " + homeNumber + " not found!");
                }
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Usage: /home tp <number>");
            }
        } else {
            player.sendMessage(ChatColor.RED + "Usage: /home tp <number>");
        }
    }
}
