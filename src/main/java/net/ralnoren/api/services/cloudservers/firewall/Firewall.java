/*
 * Holds one snapshot of a cloud server's firewall and sends changes to it. Gson fills enabled and
 * rules from the firewall JSON. CloudServerBase.getFirewall then calls init to supply the api and
 * address, which must happen before any write method runs. The writes post or delete under that
 * address without changing enabled or rules, so a fresh getFirewall is needed to see their effect.
 */
package net.ralnoren.api.services.cloudservers.firewall;

import com.google.gson.annotations.SerializedName;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.common.http.Parameter;

/** The firewall of a cloud server (GET services/{id}/cloud_servers/firewall -> data.firewall). */
public class Firewall {
    public enum FirewallProtocol {
        @SerializedName("tcp") TCP("tcp"),
        @SerializedName("udp") UDP("udp"),
        @SerializedName("icmp") ICMP("icmp"),
        @SerializedName("any") ANY("any");

        private final String value;

        FirewallProtocol(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class FirewallRule {
        private Integer number;
        private String sourceIp;
        private String targetIp;
        private Integer targetPort;
        private FirewallProtocol protocol;
        private String comment;

        public Integer getNumber() {
            return number;
        }

        public String getSourceIp() {
            return sourceIp;
        }

        public String getTargetIp() {
            return targetIp;
        }

        public Integer getTargetPort() {
            return targetPort;
        }

        public FirewallProtocol getFirewallProtocol() {
            return protocol;
        }

        public String getComment() {
            return comment;
        }
    }

    /**
     * Transient so Gson neither reads nor writes them; they stay null until init.
     */
    private transient Nitrapi api;
    private transient String url;
    private boolean enabled;
    private FirewallRule[] rules;

    /** Binds the object to its server's address; called by CloudServer.getFirewall(). */
    public void init(Nitrapi api, String url) {
        this.api = api;
        this.url = url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public FirewallRule[] getRules() {
        return rules;
    }

    public void enableFirewall() throws NitrapiException {
        api.dataPost(url + "/enable", new Parameter[0]);
    }

    public void disableFirewall() throws NitrapiException {
        api.dataPost(url + "/disable", new Parameter[0]);
    }

    /** Null source/target ip means any; a null port means all ports. */
    public void addRule(String sourceIp, String targetIp, Integer targetPort, FirewallProtocol protocol, String comment) throws NitrapiException {
        // targetPort is turned into text or left null, so 22 becomes "22". protocol must not be
        // null, since getValue is called on it; ANY sends "any".
        api.dataPost(url + "/rules", new Parameter[]{new Parameter("source_ip", sourceIp), new Parameter("target_ip", targetIp),
                new Parameter("target_port", targetPort == null ? null : targetPort.toString()),
                new Parameter("protocol", protocol.getValue()), new Parameter("comment", comment)});
    }

    public void deleteRule(int number) throws NitrapiException {
        // The rule number goes into the path, so deleteRule(3) sends DELETE to url/rules/3.
        api.dataDelete(url + "/rules/" + number, null);
    }
}
