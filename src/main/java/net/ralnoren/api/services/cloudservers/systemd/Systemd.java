/*
 * Controls the systemd units of one cloud server through requests under the address
 * CloudServerBase.getSystemd supplies. getUnits and getUnit parse the "units" array or the single
 * "unit" member into Unit. Every other method posts through the private post helper, which appends
 * a path such as units/{name}/start to that address. The object holds only api and address, so
 * unit states are re-read with getUnit or getUnits after an action.
 */
package net.ralnoren.api.services.cloudservers.systemd;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.common.http.Parameter;

/** The systemd units of a cloud server (under services/{id}/cloud_servers/systemd). */
public class Systemd {
    public static class Unit {
        private String name;
        private String filename;
        private String description;
        private String activeState;
        private String subState;
        private String unitState;

        public String getName() {
            return name;
        }

        public String getFilename() {
            return filename;
        }

        public String getDescription() {
            return description;
        }

        /** "active", "inactive", "failed" ... */
        public String getActiveState() {
            return activeState;
        }

        public String getSubState() {
            return subState;
        }

        /** "enabled", "disabled", "masked" ... */
        public String getUnitState() {
            return unitState;
        }
    }

    private final Nitrapi api;
    private final String url;

    public Systemd(Nitrapi api, String url) {
        this.api = api;
        this.url = url;
    }

    public Unit[] getUnits() throws NitrapiException {
        return api.fromJson(api.dataGet(url + "/units", null).get("units"), Unit[].class);
    }

    public Unit getUnit(String name) throws NitrapiException {
        // The name goes into the path as given, so getUnit("nginx.service") reads
        // url/units/nginx.service and parses its "unit" member.
        return api.fromJson(api.dataGet(url + "/units/" + name, null).get("unit"), Unit.class);
    }

    private void post(String path, Parameter... parameters) throws NitrapiException {
        // Joins the sub-path with a slash; the varargs let the enable and mask group call it with
        // no parameters at all.
        api.dataPost(url + "/" + path, parameters);
    }

    private static Parameter replace(boolean replace) {
        // Sends the flag as "1" or "0", so startUnit(name, true) posts replace=1.
        return new Parameter("replace", replace ? "1" : "0");
    }

    /** replace: whether a queued job of the unit may be replaced. */
    public void startUnit(String name, boolean replace) throws NitrapiException {
        post("units/" + name + "/start", replace(replace));
    }

    public void restartUnit(String name, boolean replace) throws NitrapiException {
        post("units/" + name + "/restart", replace(replace));
    }

    public void stopUnit(String name, boolean replace) throws NitrapiException {
        post("units/" + name + "/stop", replace(replace));
    }

    public void reloadUnit(String name, boolean replace) throws NitrapiException {
        post("units/" + name + "/reload", replace(replace));
    }

    /** who: "main", "control" or "all". */
    public void killUnit(String name, String who, int signal) throws NitrapiException {
        // The signal is a plain number sent as text: killUnit("app.service", "main", 15) posts
        // who=main and signal=15 to units/app.service/kill.
        post("units/" + name + "/kill", new Parameter("who", who), new Parameter("signal", String.valueOf(signal)));
    }

    public void enableUnit(String name) throws NitrapiException {
        post("units/" + name + "/enable");
    }

    public void disableUnit(String name) throws NitrapiException {
        post("units/" + name + "/disable");
    }

    public void maskUnit(String name) throws NitrapiException {
        post("units/" + name + "/mask");
    }

    public void unmaskUnit(String name) throws NitrapiException {
        post("units/" + name + "/unmask");
    }

    public void resetUnitFailedState(String name) throws NitrapiException {
        post("units/" + name + "/reset_failed");
    }

    public void reloadDeamon() throws NitrapiException {
        // Unlike the unit methods, this and resetAllFailedUnits post directly under the systemd
        // address, not under units/{name}.
        post("daemon_reload");
    }

    public void resetAllFailedUnits() throws NitrapiException {
        post("reset_all_failed");
    }
}
