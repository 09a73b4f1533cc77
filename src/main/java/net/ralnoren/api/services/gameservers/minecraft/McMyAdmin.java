/*
 * Holds the McMyAdmin state of a Minecraft server as Gson reads it.
 */
package net.ralnoren.api.services.gameservers.minecraft;

public class McMyAdmin {
    private boolean enabled;
    private String url;
    private String username;

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }
}
