/*
 * Holds one selectable Minecraft version; changeVersion takes its md5.
 */
package net.ralnoren.api.services.gameservers.minecraft;

public class Version {
    private String version;
    private boolean installed;
    private String md5;

    public String getVersion() {
        return version;
    }

    public boolean isInstalled() {
        return installed;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public String toString() {
        // Returns the version text, or null when the response lacks it.
        return version;
    }
}
