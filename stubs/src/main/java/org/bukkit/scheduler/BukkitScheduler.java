package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the server's scheduler: the ticks only pass when the console's wait advances them.
 */
public class BukkitScheduler {

    private final Map<Runnable, Long> dueTicks = new LinkedHashMap<>();
    private long tick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        dueTicks.put(task, tick + delay);
    }

    public void cancel(Runnable task) {
        dueTicks.remove(task);
    }

    /** Runs, tick by tick, each task that falls due. */
    public void advance(long ticks) {
        for (long end = tick + ticks; tick < end; ) {
            tick++;
            for (Runnable task : new ArrayList<>(dueTicks.keySet())) {
                Long due = dueTicks.get(task);
                if (due != null && due <= tick) {
                    dueTicks.remove(task);
                    task.run();
                }
            }
        }
    }
}
