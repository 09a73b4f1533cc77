/*
 * Implements the cloud server service. refresh() reads the server's details into a package-visible
 * Info snapshot, which the detail getters and CloudServer.cloudserverStatus read. Every other
 * method sends its own request under the service's cloud_servers address and returns the answer
 * directly. The private helpers get and post add the "cloud_servers/" prefix; the remaining calls
 * build the address themselves because they need query parameters or DELETE. The methods returning
 * FileServer, Systemd, Journald and AppsManager only hand a sub-address to a new helper object,
 * while getFirewall also fetches the firewall first.
 */
package net.ralnoren.api.services.cloudservers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.common.http.Parameter;
import net.ralnoren.api.services.Service;
import net.ralnoren.api.services.cloudservers.apps.AppsManager;
import net.ralnoren.api.services.cloudservers.firewall.Firewall;
import net.ralnoren.api.services.cloudservers.systemd.Journald;
import net.ralnoren.api.services.cloudservers.systemd.Systemd;
import net.ralnoren.api.services.fileserver.FileServer;

import java.lang.reflect.Type;

/** The members of CloudServer (declared in Java so that Kotlin callers may use getX() and x alike). */
public abstract class CloudServerBase extends Service {
    /**
     * status has package access so CloudServer.cloudserverStatus can read it; the other fields are
     * reached only through the getters below.
     */
    static class Info {
        CloudServer.CloudserverStatus status;
        private String hostname;
        private Boolean dynamic;
        private Boolean passwordAvailable;
        private Boolean daemonAvailable;
        private CloudServer.Image image;
        private HardwareData hardware;
        private IpData[] ips;
    }

    /**
     * A concrete class Gson can fill for the Hardware interface; getHardware returns it typed as
     * the interface, so callers see only the getters.
     */
    private static class HardwareData implements CloudServer.Hardware {
        private int ram;
        private int ssd;
        private int cpu;
        private Integer backup;
        private boolean windows;

        @Override
        public int getRam() {
            return ram;
        }

        @Override
        public int getSsd() {
            return ssd;
        }

        @Override
        public int getCpu() {
            return cpu;
        }

        @Override
        public Integer getBackup() {
            return backup;
        }

        @Override
        public boolean isWindows() {
            return windows;
        }
    }

    private static class IpData implements CloudServer.Ip {
        private int version;
        private boolean mainIp;
        private String address;
        private String ptr;

        @Override
        public int getVersion() {
            return version;
        }

        @Override
        public boolean isMainIp() {
            return mainIp;
        }

        @Override
        public String getAddress() {
            return address;
        }

        @Override
        public String getPtr() {
            return ptr;
        }

        /** Pickers show an item's text: the address. */
        @Override
        public String toString() {
            return address;
        }
    }

    /** Lets Gson build a CloudServer.Ip from JSON. */
    public static class IpDeserializer implements JsonDeserializer<CloudServer.Ip> {
        @Override
        public CloudServer.Ip deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            // Deserializes into the concrete IpData rather than the interface type, which Gson
            // could not construct.
            return context.deserialize(json, IpData.class);
        }
    }

    /**
     * Transient so Gson skips it when handling the service itself; it starts empty, so every
     * detail getter returns null before the first refresh().
     */
    transient Info info = new Info();

    @Override
    public void refresh() throws NitrapiException {
        // The assignment happens only after the request and parsing succeed, so if either throws,
        // the previous snapshot stays in place.
        info = api.fromJson(api.dataGet(url("cloud_servers"), null).get("cloud_server"), Info.class);
    }

    public CloudServer.Hardware getHardware() {
        return info.hardware;
    }

    public CloudServer.Ip[] getIps() {
        return info.ips;
    }

    public CloudServer.Image getImage() {
        return info.image;
    }

    public String getHostname() {
        return info.hostname;
    }

    public Boolean isDynamic() {
        return info.dynamic;
    }

    public Boolean isPasswordAvailable() {
        return info.passwordAvailable;
    }

    public Boolean isDaemonAvailable() {
        return info.daemonAvailable;
    }

    /**
     * Only for paths without query parameters: it passes null, so getConsoleLogs and
     * getResourceUsage call dataGet themselves.
     */
    private JsonObject get(String path) throws NitrapiException {
        return api.dataGet(url("cloud_servers/" + path), null);
    }

    private void post(String path, Parameter... parameters) throws NitrapiException {
        api.dataPost(url("cloud_servers/" + path), parameters);
    }

    public String getInitialPassword() throws NitrapiException {
        return get("password").get("password").getAsString();
    }

    public String getNoVNCUrl() throws NitrapiException {
        return get("console").get("url").getAsString();
    }

    public String getConsoleLogs(int lines) throws NitrapiException {
        // The count is sent as text, so getConsoleLogs(200) sends the parameter lines="200".
        return api.dataGet(url("cloud_servers/console_logs"), new Parameter[]{new Parameter("lines", String.valueOf(lines))})
                .get("console_logs").getAsString();
    }

    public CloudServer.TrafficStatistics getTrafficStatistics() throws NitrapiException {
        return api.fromJson(get("traffic").get("traffic"), CloudServer.TrafficStatistics.class);
    }

    /** time: "1h", "4h", "1d" ... as the graph screen offers. */
    public Resource[] getResourceUsage(String time) throws NitrapiException {
        JsonObject data = api.dataGet(url("cloud_servers/resources"), new Parameter[]{new Parameter("time", time)});
        // The resources member is an array, parsed into one Resource per graph type.
        return api.fromJson(data.get("resources"), Resource[].class);
    }

    public CloudServer.User[] getUsers() throws NitrapiException {
        return api.fromJson(get("users").get("users"), CloudServer.User[].class);
    }

    public Backup[] getBackups() throws NitrapiException {
        return api.fromJson(get("backups").get("backups"), Backup[].class);
    }

    public void createBackup() throws NitrapiException {
        post("backups");
    }

    public void restoreBackup(int backupId) throws NitrapiException {
        // The backup id goes into the path, so restoreBackup(7) posts to
        // cloud_servers/backups/7/restore with no parameters.
        post("backups/" + backupId + "/restore");
    }

    public void deleteBackup(int backupId) throws NitrapiException {
        // Deletion needs DELETE, which the post helper does not cover, so the full cloud_servers
        // path is written out here, as in deleteSupportAuthorization.
        api.dataDelete(url("cloud_servers/backups/" + backupId), null);
    }

    public CloudServer.SupportAuthorization getSupportAuthorization() throws NitrapiException {
        return api.fromJson(get("support_authorization").get("support_authorization"), CloudServer.SupportAuthorization.class);
    }

    public void createSupportAuthorization() throws NitrapiException {
        post("support_authorization");
    }

    public void deleteSupportAuthorization() throws NitrapiException {
        api.dataDelete(url("cloud_servers/support_authorization"), null);
    }

    public void doBoot() throws NitrapiException {
        post("boot");
    }

    public void doReboot() throws NitrapiException {
        post("reboot");
    }

    public void doShutdown() throws NitrapiException {
        post("shutdown");
    }

    public void doReset() throws NitrapiException {
        post("hard_reset");
    }

    public void doRescue() throws NitrapiException {
        post("rescue");
    }

    public void doUnrescue() throws NitrapiException {
        post("unrescue");
    }

    public void doReinstall(int imageId) throws NitrapiException {
        post("reinstall", new Parameter("image_id", String.valueOf(imageId)));
    }

    /** Cancels a dynamic cloud server. */
    public void cancel() throws NitrapiException {
        post("cancel");
    }

    public void changePTREntry(String ip, String ptr) throws NitrapiException {
        // The ip is placed into the path as given; if this post throws, refresh() is not reached
        // and getIps keeps the old record.
        post("ptr/" + ip, new Parameter("hostname", ptr));
        refresh(); // getIps answers from the details, which now hold the new record
    }

    public FileServer getFileServer() {
        // No request happens here; the FileServer only receives the file_server sub-address.
        return new FileServer(api, url("cloud_servers/file_server"), true);
    }

    public Firewall getFirewall() throws NitrapiException {
        // Gson fills only enabled and rules; api and url are transient in Firewall, so init must
        // bind them before any of its write methods can send.
        Firewall firewall = api.fromJson(get("firewall").get("firewall"), Firewall.class);
        firewall.init(api, url("cloud_servers/firewall"));
        return firewall;
    }

    public Systemd getSystemd() {
        // Systemd, Journald and AppsManager get only their sub-address (Journald not even api),
        // and each call on them makes its own request.
        return new Systemd(api, url("cloud_servers/systemd"));
    }

    public Journald getJournald() {
        return new Journald(url("cloud_servers/journald"));
    }

    public AppsManager getAppsManager() {
        return new AppsManager(api, url("cloud_servers/apps"));
    }
}
