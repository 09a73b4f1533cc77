package net.ralnoren.api.services.cloudservers.systemd;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The journal of a cloud server. getUrl() gives the address to read with Nitrapi.rawGet: one entry per line,
 * "data:" followed by the entry's JSON.
 */
public class Journald {
    public static class JournalEntry {
        private String cursor;
        private String message;
        private String systemdUnit;
        private Integer realtimeTimestamp;

        public String getCursor() {
            return cursor;
        }

        public String getMessage() {
            return message;
        }

        public String getSystemdUnit() {
            return systemdUnit;
        }

        /** Unix time in seconds. */
        public Integer getRealtimeTimestamp() {
            return realtimeTimestamp;
        }
    }

    private final String url;

    public Journald(String url) {
        this.url = url;
    }

    /** unit null = all units; cursor null = the newest entries; else the entries around the cursor. */
    public String getUrl(String unit, String cursor, int linesBefore, int linesAfter) {
        StringBuilder sb = new StringBuilder(url).append("?lines_before=").append(linesBefore).append("&lines_after=").append(linesAfter);
        if (unit != null) {
            sb.append("&unit=").append(URLEncoder.encode(unit, StandardCharsets.UTF_8));
        }
        if (cursor != null) {
            sb.append("&cursor=").append(URLEncoder.encode(cursor, StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
