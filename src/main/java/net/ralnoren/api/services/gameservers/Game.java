/*
 * Holds one game as Gson reads it from the API, shared by server-specific and global game lists.
 * Flags and counts are wrapper types, so fields missing from a response stay null rather than
 * turning into false or 0.
 */
package net.ralnoren.api.services.gameservers;

/** A game, in the global list or in one server's list (where active/installed/enoughSlots are set). */
public class Game {
    private String name;
    private String folderShort;
    private String portlistShort;
    /**
     * null when the response leaves the flag out, which a caller can tell apart from false.
     */
    private Boolean visible;
    private Boolean active;
    private Boolean installed;
    private Boolean enoughSlots;
    private Boolean publicserverOnly;
    private Integer minimumSlots;
    /**
     * Integer elements, so a null entry in the JSON array stays null in the array.
     */
    private Integer[] locations;
    private String[] tags;
    private Modpack[] modpacks;
    private Icons icons;

    public String getName() {
        return name;
    }

    public String getFolderShort() {
        return folderShort;
    }

    public String getPortlistShort() {
        return portlistShort;
    }

    public Boolean isVisible() {
        return visible;
    }

    public Boolean isActive() {
        return active;
    }

    public Boolean isInstalled() {
        return installed;
    }

    public Boolean isEnoughSlots() {
        return enoughSlots;
    }

    public Boolean isPublicserverOnly() {
        return publicserverOnly;
    }

    public Integer getMinimumSlots() {
        return minimumSlots;
    }

    public Integer[] getLocations() {
        return locations;
    }

    public String[] getTags() {
        return tags;
    }

    public Modpack[] getModpacks() {
        return modpacks;
    }

    public Icons getIcons() {
        return icons;
    }

    /**
     * Only the 128-pixel icon address is mapped; other sizes in the JSON are ignored.
     */
    public static class Icons {
        private String x128;

        public String getX128() {
            return x128;
        }
    }
}
