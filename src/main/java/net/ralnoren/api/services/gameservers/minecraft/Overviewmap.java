/*
 * Holds the overview map settings of a Minecraft server; changeOverviewMap sends the same settings
 * back.
 */
package net.ralnoren.api.services.gameservers.minecraft;

public class Overviewmap {
    private boolean enabled;
    private boolean signs;
    private boolean reset;
    private String[] ipsonly;
    private String url;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSigns() {
        return signs;
    }

    public boolean isReset() {
        return reset;
    }

    /** The addresses allowed to view the map; null for everyone. */
    public String[] getIPsonly() {
        return ipsonly;
    }

    public String getUrl() {
        return url;
    }
}
