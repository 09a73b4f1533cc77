package net.ralnoren.api.addons;

/**
 * A player entry of a Minecraft ops, whitelist or banlist file.
 */
public class Player {
    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
