package org.bukkit;

/**
 * Stand-in for a server world: a name and a spawn, 0 64 0 until the console's setspawn moves it.
 */
public class World {

    private final String name;
    Location spawn;

    World(String name) {
        this.name = name;
        this.spawn = new Location(this, 0, 64, 0, 0, 0);
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return spawn;
    }
}
