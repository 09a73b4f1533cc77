/*
 * Holds the BungeeCord proxy settings of a Minecraft server. The values of FirewallStatus are also
 * the strings that Minecraft.changeBungeeCord sends.
 */
package net.ralnoren.api.services.gameservers.minecraft;

import com.google.gson.annotations.SerializedName;

public class BungeeCord {
    public enum FirewallStatus {
        @SerializedName("off") OFF("off"),
        @SerializedName("on_self") ON_SELF("on_self"),
        @SerializedName("on_ip") ON_IP("on_ip");

        private final String value;

        FirewallStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private boolean enabled;
    private boolean only;
    private String firewallIp;
    private FirewallStatus firewall;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isOnly() {
        return only;
    }

    public String getFirewallIp() {
        return firewallIp;
    }

    public FirewallStatus getFirewall() {
        return firewall;
    }
}
