/*
 * Holds the Remote Toolkit state of a Minecraft server as Gson reads it.
 */
package net.ralnoren.api.services.gameservers.minecraft;

public class RemoteToolkit {
    private boolean enabled;
    private String username;
    private String password;

    public boolean isEnabled() {
        return enabled;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
