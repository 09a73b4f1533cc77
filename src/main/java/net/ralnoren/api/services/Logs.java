/*
 * Wraps the log entries of one service. Service.getLogs maps the whole data object onto this
 * class, so the entries come from its logs key. Each Entry is a read-only holder.
 */
package net.ralnoren.api.services;

import java.util.GregorianCalendar;

/** The event log of a service (GET services/{id}/logs). */
public class Logs {
    private Entry[] logs;

    public Entry[] getLogs() {
        return logs;
    }

    public static class Entry {
        private String category;
        private String message;
        private String user;
        private String ip;
        /**
         * Boxed, so it is null when an entry lacks the flag, and unboxing it without a check can
         * throw.
         */
        private Boolean admin;
        private GregorianCalendar createdAt;

        public String getCategory() {
            return category;
        }

        public String getMessage() {
            return message;
        }

        public String getUser() {
            return user;
        }

        public String getIp() {
            return ip;
        }

        public Boolean isAdmin() {
            return admin;
        }

        public GregorianCalendar getCreatedAt() {
            return createdAt;
        }
    }
}
