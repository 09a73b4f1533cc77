/*
 * Holds an access token as read by Gson. The keys expires_at and valid_until map to the two expiry
 * fields, and the other keys map by field name. Every getter may return null when its key was
 * absent.
 */
package net.ralnoren.api;

import com.google.gson.annotations.SerializedName;

import java.util.GregorianCalendar;

import org.jetbrains.annotations.Nullable;

public class AccessToken {
    private User user;
    @SerializedName("expires_at")
    private Integer expiresAt;
    @SerializedName("valid_until")
    private GregorianCalendar validUntil;
    private String[] scopes;
    private Boolean employee;

    @Nullable
    public User getUser() {
        return user;
    }

    @Nullable
    public Integer getExpiresAt() {
        return expiresAt;
    }

    @Nullable
    public GregorianCalendar getValidUntil() {
        return validUntil;
    }

    @Nullable
    public String[] getScopes() {
        return scopes;
    }

    @Nullable
    public Boolean isEmployee() {
        return employee;
    }

    /**
     * Non-static inner class for the token's user object; its id and username may each be null.
     */
    public class User {
        private Integer id;
        private String username;

        @Nullable
        public Integer getId() {
            return id;
        }

        @Nullable
        public String getUsername() {
            return username;
        }
    }
}
