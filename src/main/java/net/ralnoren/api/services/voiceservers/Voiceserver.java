/*
 * Caches a voice server's details in a private Info object that refresh replaces with
 * data.voiceserver, while the getters read only that cache. Before the first refresh they return
 * null, or 0 for slots. getSlots and isStarted implement the abstract properties of
 * VoiceserverBase. Restart and stop post to their endpoints with an empty parameter array and
 * leave the cache unchanged.
 */
package net.ralnoren.api.services.voiceservers;

import com.google.gson.annotations.SerializedName;

import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.common.http.Parameter;

/** A voice server; details from GET services/{id}/voiceservers -> data.voiceserver. */
public class Voiceserver extends VoiceserverBase {
    public enum VoiceserverType {
        @SerializedName("teamspeak3") TEAMSPEAK3("teamspeak3"),
        @SerializedName("mumble") MUMBLE("mumble");

        private final String value;

        VoiceserverType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private static class Info {
        private VoiceserverType type;
        private String ip;
        private Integer port;
        private int slots;
        private Boolean started;
    }

    /**
     * transient so Gson skips it when handling the Voiceserver itself; the empty Info lets the
     * getters answer before refresh.
     */
    private transient Info info = new Info();

    @Override
    public void refresh() throws NitrapiException {
        // Replaces the whole cache with data.voiceserver.
        info = api.fromJson(api.dataGet(url("voiceservers"), null).get("voiceserver"), Info.class);
    }

    public VoiceserverType getVoiceserverType() {
        return info.type;
    }

    public String getIp() {
        return info.ip;
    }

    public Integer getPort() {
        return info.port;
    }

    @Override
    public int getSlots() {
        return info.slots;
    }

    @Override
    public Boolean isStarted() {
        return info.started;
    }

    public void doRestart() throws NitrapiException {
        // Sends an empty parameter array rather than null.
        api.dataPost(url("voiceservers/restart"), new Parameter[0]);
    }

    public void doStop() throws NitrapiException {
        api.dataPost(url("voiceservers/stop"), new Parameter[0]);
    }
}
