package net.ralnoren.api.addons;

/**
 * A push notification setting (GET push_notification/settings -> data.settings[]).
 */
public class Setting {
    private String setting;
    private String description;

    public String getSetting() {
        return setting;
    }

    public String getDescription() {
        return description;
    }
}
