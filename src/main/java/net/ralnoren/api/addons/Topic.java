/*
 * Holds one push notification topic: its name, a description and whether it is subscribed
 * automatically. It has only getters.
 */
package net.ralnoren.api.addons;

/**
 * A push notification topic (GET push_notification/topics -> data.topics[]).
 */
public class Topic {
    private String topic;
    private String description;
    /**
     * This is false when the value is never filled in, as for any boolean field.
     */
    private boolean autoSubscribe;

    public String getTopic() {
        return topic;
    }

    public String getDescription() {
        return description;
    }

    public boolean isAutoSubscribe() {
        return autoSubscribe;
    }
}
