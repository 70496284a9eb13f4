/*
 * Drives the plug-in end to end through console lines and checks the printed text and where
 * players end up. Each test gets a fresh temporary folder and a server built by start(). Calling
 * start again on the same folder disables the old plug-in and loads a new one, which is how the
 * tests check that homes and warps survive a restart. run clears the captured output before
 * feeding its lines, so each assertion sees only the messages those lines produced, already
 * stripped of colour codes.
 */
package gd.duong;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ConsoleServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in, as its onEnable joins it, in the stand-in console server, one line at a time.
 */
class SimpleQOLCommandsTest {

    /**
     * Three seconds is 60 ticks. wait N advances N*20 ticks, so wait 2 stops 20 ticks short of the
     * task, and one more wait 1 reaches it.
     */
    private static final String WAIT = "teleport-wait-time-seconds: 3";

    @TempDir
    File folder;
    /**
     * Kept across restarts. Every server prints into it through an autoflushing PrintStream.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ConsoleServer server;

    @BeforeEach
    void start() throws Exception {
        start(null);
    }

    /** Starts, or restarts, the server on the same folder; a given config.yml is written first. */
    private void start(String config) throws Exception {
        // The old plug-in is disabled first, as a server stop would do, before a new one loads
        // from the same folder.
        if (server != null) {
            server.plugin.onDisable();
        }
        if (config != null) {
            // Written under plugins/<name>, the data folder the console server gives the plug-in,
            // before the server is built and enabled.
            File file = new File(folder, "plugins/SimpleQOLCommands/config.yml");
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), config);
        }
        // The constructor loads and enables the plug-in at once, so commands can run straight
        // after.
        server = new ConsoleServer(folder, getClass().getClassLoader(), new PrintStream(out, true));
    }

    private String run(String... lines) {
        out.reset();
        for (String line : lines) {
            server.handle(line);
        }
        // Turning the platform separator into \n lets the expected strings use \n on every OS.
        return out.toString().replace(System.lineSeparator(), "\n");
    }

    private String where(String name) {
        // trim drops the newline that println adds after the position.
        return run("where " + name).trim();
    }

    @Test
    void spawnTeleportsToTheWorldsSpawn() {
        // The spawn point set here replaces the world's default of 0 64 0, so the result shows
        // /spawn reads the world's current spawn.
        run("join Alice", "setspawn world 5 70 5", "move Alice 1 2 3", "Alice /spawn");
        assertEquals("Alice: world 5.0 70.0 5.0", where("Alice"));
    }

    @Test
    void homesSurviveARestartAndShowInThePlayerHomesData() throws Exception {
        run("join Alice", "move Alice 7 64 7", "Alice /home set 2", "move Alice 0 0 0");
        UUID alice = Bukkit.getPlayer("Alice").getUniqueId();
        // Homes are keyed by UUID, which the console server's player derives from the name, so the
        // same key finds the player again after the restart.
        assertEquals(Set.of(2), ((SimpleQOLCommands) server.plugin).getPlayerHomesData().get(alice).keySet());
        start(null);
        assertEquals(Set.of(2), ((SimpleQOLCommands) server.plugin).getPlayerHomesData().get(alice).keySet());
        // The player has to join again because a new server starts with no one online. A single
        // message with no wait notice shows that no wait is configured.
        assertEquals("[Alice] Teleported to home 2!\n", run("join Alice", "Alice /home tp 2"));
        assertEquals("Alice: world 7.0 64.0 7.0", where("Alice"));
    }

    @Test
    void backReturnsOnceToATeleportOriginOrADeathSpot() {
        // /spawn from 1 64 1 records that spot, and /back returns to it.
        run("join Alice", "move Alice 1 64 1", "Alice /spawn", "Alice /back");
        assertEquals("Alice: world 1.0 64.0 1.0", where("Alice"));
        // die records 2 64 2. The console move to 9 64 9 fires no teleport event, so it does not
        // replace that spot.
        run("move Alice 2 64 2", "die Alice", "move Alice 9 64 9", "Alice /back");
        assertEquals("Alice: world 2.0 64.0 2.0", where("Alice"));
        // The /back just used consumed the saved spot, so a second /back finds nothing.
        assertEquals("[Alice] No previous location found to teleport back to.\n", run("Alice /back"));
    }

    @Test
    void backRemembersNothingWhenDisabled() throws Exception {
        // With the setting false, neither the death nor the /spawn teleport leaves anything for
        // /back.
        start("enable-back-command-on-death: false");
        assertEquals("[Alice] You have been teleported to the world's spawn!\n[Alice] No previous location found to teleport back to.\n",
                run("join Alice", "move Alice 1 1 1", "die Alice", "Alice /spawn", "Alice /back"));
    }

    @Test
    void theWaitTeleportsOnlyAPlayerWhoStoodStill() throws Exception {
        start(WAIT);
        // After wait 2 only 40 of the 60 ticks have passed, so the player is still at 1 1 1. wait
        // 1 then reaches the task.
        run("join Alice", "move Alice 1 1 1", "Alice /spawn", "wait 2");
        assertEquals("Alice: world 1.0 1.0 1.0", where("Alice"));
        run("wait 1");
        assertEquals("Alice: world 0.0 64.0 0.0", where("Alice"));
        // Moving during the wait makes the home teleport end with the cancel message once its 3
        // seconds pass.
        run("Alice /home set 1", "move Alice 5 5 5", "Alice /home tp 1", "move Alice 6 6 6");
        assertEquals("[Alice] Teleport cancelled because you moved!\n", run("wait 3"));
    }

    @Test
    void aRepeatedSpawnCancelsThePendingOne() throws Exception {
        start(WAIT);
        run("join Alice", "move Alice 1 1 1", "Alice /spawn", "wait 1");
        // A second /spawn one second in cancels the first task and starts a fresh 3-second wait.
        assertEquals("[Alice] Previous teleport cancelled.\n[Alice] Teleporting to spawn in 3 seconds. Do not move!\n", run("Alice /spawn"));
        run("wait 2");
        // The first task was due at 3 seconds, the second is due at 4, and the clock now reads 3.
        // Staying at 1 1 1 shows that the cancelled task did not run.
        assertEquals("Alice: world 1.0 1.0 1.0", where("Alice"));
    }

    @Test
    void theConsoleIsNoPlayer() {
        // Lines that start with / are sent by the console, so each of the five commands refuses
        // it.
        assertEquals("[CONSOLE] Only players can use this command.\n".repeat(5), run("/spawn", "/home", "/back", "/tpa", "/warp"));
    }

    @Test
    void usageErrors() {
        assertEquals("""
                [Alice] Usage: /home <set/tp/setname> [number] [name]
                [Alice] Usage: /home set <number>
                [Alice] Home number must be 1 or greater.
                [Alice] Home 9 not found!
                [Alice] Usage: /tpa <player|accept|deny>
                [Alice] Usage: /warp <set/tp> <name>
                [Alice] Usage: /warp <set/tp> <name>
                [Alice] Warp nowhere not found!
                """, run("join Alice", "Alice /home go", "Alice /home set x", "Alice /home set 0", "Alice /home tp 9",
                "Alice /tpa a b", "Alice /warp set", "Alice /warp go a", "Alice /warp tp nowhere"));
    }

    @Test
    void tpaAcceptTeleportsTheRequesterToTheTarget() {
        // Mixed-case Accept still answers, and the requester lands on the target's current spot.
        run("join Alice", "join Bob", "move Bob 100 64 100", "Alice /tpa Bob", "Bob /tpa Accept");
        assertEquals("Alice: world 100.0 64.0 100.0", where("Alice"));
    }

    @Test
    void tpaRefusals() {
        run("join Alice", "join Bob", "Alice /tpa Bob");
        assertEquals("[Alice] Bob denied your teleport request.\n[Bob] Teleport request denied.\n", run("Bob /tpa deny"));
        assertEquals("[Bob] You have no pending teleport request.\n", run("Bob /tpa accept"));
        assertEquals("[Alice] Player Carol not found!\n", run("Alice /tpa Carol"));
        // Quitting drops the request the leaver made, so the target has nothing left to accept.
        run("Alice /tpa Bob", "quit Alice");
        assertEquals("[Bob] You have no pending teleport request.\n", run("Bob /tpa accept"));
    }

    @Test
    void warpsSurviveARestart() throws Exception {
        run("join Alice", "move Alice 3 64 3", "Alice /warp set Hub");
        start(null);
        // The action TP is matched without case, and the warp set before the restart is read back
        // from the file.
        run("join Bob", "Bob /warp TP Hub");
        assertEquals("Bob: world 3.0 64.0 3.0", where("Bob"));
    }
}
