package net.ralnoren.api.services.gameservers.minecraft;

/** A world or a world backup; timestamp is the backup's unix time. */
public class World {
    private String world;
    private String game;
    private long timestamp;
    private long size;

    public String getWorld() {
        return world;
    }

    public String getGame() {
        return game;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getSize() {
        return size;
    }
}
