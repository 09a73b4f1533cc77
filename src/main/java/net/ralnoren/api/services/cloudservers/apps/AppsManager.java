/*
 * Lists and controls the apps on one cloud server through requests under the address given at
 * construction, which CloudServerBase.getAppsManager supplies. The read methods parse the "apps"
 * array of the answer, into App for installed apps or into AppDescription for installable ones.
 * The write methods post form parameters, using map-style keys such as ports[name] for nested
 * values. They keep no state, so callers re-read getInstalledApps to see a change.
 */
package net.ralnoren.api.services.cloudservers.apps;

import com.google.gson.annotations.SerializedName;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.common.http.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Installs and controls the apps of a cloud server (under services/{id}/cloud_servers/apps). */
public class AppsManager {
    public enum AppStatus {
        @SerializedName("running") RUNNING("running"),
        @SerializedName("stopped") STOPPED("stopped"),
        @SerializedName("installing") INSTALLING("installing"),
        @SerializedName("updating") UPDATING("updating");

        private final String value;

        AppStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * appName is the value every per-app call below puts into the path.
     */
    public static class App {
        private String appName;
        private String appType;
        private AppStatus status;
        private String cmd;
        private Map<String, String> configurations;
        private Map<String, String> parameters;
        private Boolean systemdModified;
        private String systemdPath;

        public String getAppName() {
            return appName;
        }

        public String getAppType() {
            return appType;
        }

        public AppStatus getStatus() {
            return status;
        }

        public String getCmd() {
            return cmd;
        }

        public Map<String, String> getConfigurations() {
            return configurations;
        }

        public Map<String, String> getParameters() {
            return parameters;
        }

        public Boolean isSystemdModified() {
            return systemdModified;
        }

        public String getSystemdPath() {
            return systemdPath;
        }
    }

    /**
     * One installable app type from getAvailableApps, with the hardware it needs and the ports it
     * names.
     */
    public static class AppDescription {
        private String appType;
        private String description;
        private Boolean supportsIpBinding;
        private Requirements minimumRequirements;
        private Port[] ports;

        public String getAppType() {
            return appType;
        }

        public String getDescription() {
            return description;
        }

        public Boolean isSupportsIpBinding() {
            return supportsIpBinding;
        }

        public Requirements getMinimumRequirements() {
            return minimumRequirements;
        }

        public Port[] getPorts() {
            return ports;
        }
    }

    /** cpu cores, ram in MB, ssd in GB. */
    public static class Requirements {
        private Integer cpu;
        private Integer ram;
        private Integer ssd;

        public Integer getCpu() {
            return cpu;
        }

        public Integer getRam() {
            return ram;
        }

        public Integer getSsd() {
            return ssd;
        }
    }

    public static class Port {
        private String name;
        private Integer recommended;

        public String getName() {
            return name;
        }

        public Integer getRecommended() {
            return recommended;
        }
    }

    private final Nitrapi api;
    private final String url;

    public AppsManager(Nitrapi api, String url) {
        this.api = api;
        this.url = url;
    }

    /**
     * Parses the answer's "apps" member; getAvailableApps reads the same member name from
     * url/available.
     */
    public App[] getInstalledApps() throws NitrapiException {
        return api.fromJson(api.dataGet(url, null).get("apps"), App[].class);
    }

    public AppDescription[] getAvailableApps() throws NitrapiException {
        return api.fromJson(api.dataGet(url + "/available", null).get("apps"), AppDescription[].class);
    }

    /** ports: port name -> port number. */
    public void install(String appType, String appName, String ip, Map<String, String> ports) throws NitrapiException {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("app_type", appType));
        parameters.add(new Parameter("app_name", appName));
        parameters.add(new Parameter("ip", ip));
        // Each entry becomes its own bracketed parameter: {"game": "27015", "query": "27016"}
        // sends ports[game]=27015 and ports[query]=27016. An empty map sends none, and a null map
        // throws NullPointerException from forEach.
        ports.forEach((name, port) -> parameters.add(new Parameter("ports[" + name + "]", port)));
        // toArray with an empty array returns a Parameter[] sized to the list, which is the form
        // dataPost takes.
        api.dataPost(url, parameters.toArray(new Parameter[0]));
    }

    public void configure(String appName, String cmd, Map<String, String> parameters) throws NitrapiException {
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("cmd", cmd));
        // Uses the same bracket scheme as install's ports: {"maxplayers": "32"} becomes
        // parameters[maxplayers]=32, sent after cmd and posted to url/appName/configure.
        parameters.forEach((key, value) -> list.add(new Parameter("parameters[" + key + "]", value)));
        api.dataPost(url + "/" + appName + "/configure", list.toArray(new Parameter[0]));
    }

    private void action(String appName, String action) throws NitrapiException {
        // The appName goes into the path as given, so restart("web") posts to url/web/restart; the
        // empty Parameter array sends no form values.
        api.dataPost(url + "/" + appName + "/" + action, new Parameter[0]);
    }

    public void restart(String appName) throws NitrapiException {
        action(appName, "restart");
    }

    public void stop(String appName) throws NitrapiException {
        action(appName, "stop");
    }

    public void update(String appName) throws NitrapiException {
        action(appName, "update");
    }

    public void uninstall(String appName) throws NitrapiException {
        // Removing an app uses DELETE on url/appName rather than a posted action.
        api.dataDelete(url + "/" + appName, null);
    }
}
