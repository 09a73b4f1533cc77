/*
 * Built by Gson from data.minecraft, then bound by init to the api and the minecraft url; the
 * change methods need that binding. The getters return the snapshot taken when the object was
 * fetched, and the change methods do not update it. Every change method except destroyBackup posts
 * through the post helper, which appends its path to the bound url; booleans are sent as "1" or
 * "0" through flag.
 */
package net.ralnoren.api.services.gameservers.minecraft;

import com.google.gson.JsonObject;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.common.http.Parameter;

/** The Minecraft settings of a game server (GET services/{id}/gameservers/minecraft -> data.minecraft). */
public class Minecraft {
    /**
     * transient, so Gson neither reads nor writes the api and url fields; both stay null until
     * init runs.
     */
    private transient Nitrapi api;
    private transient String url;
    private Version[] versions;
    private RemoteToolkit remoteToolkit;
    private McMyAdmin mcMyAdmin;
    private BungeeCord bungeeCord;
    private Overviewmap overviewmap;
    private World[] allWorlds;
    private World[] worldBackups;

    /** Binds the object to its service's address; called by Gameserver.getMinecraft(). */
    public void init(Nitrapi api, String url) {
        this.api = api;
        this.url = url;
    }

    public Version[] getVersions() {
        return versions;
    }

    public RemoteToolkit getRemoteToolkit() {
        return remoteToolkit;
    }

    public McMyAdmin getMcMyAdmin() {
        return mcMyAdmin;
    }

    public BungeeCord getBungeeCord() {
        return bungeeCord;
    }

    public Overviewmap getOverviewmap() {
        return overviewmap;
    }

    public World[] getAllWorlds() {
        return allWorlds;
    }

    public World[] getWorldBackups() {
        return worldBackups;
    }

    private JsonObject post(String path, Parameter... parameters) throws NitrapiException {
        // Joins the bound url and the path, e.g. "change_version" posts to
        // .../gameservers/minecraft/change_version; called with no parameters, it sends an empty
        // array.
        return api.dataPost(url + "/" + path, parameters);
    }

    private static Parameter flag(String key, boolean value) {
        // true becomes "1" and false becomes "0".
        return new Parameter(key, value ? "1" : "0");
    }

    public void changeVersion(String md5) throws NitrapiException {
        // The version is identified by its md5 string alone.
        post("change_version", new Parameter("md5", md5));
    }

    public void changeBungeeCord(boolean enabled, boolean only, BungeeCord.FirewallStatus firewall, String firewallIp) throws NitrapiException {
        // firewall must not be null, because its getValue is called to build the parameter.
        post("bungeecord", flag("enabled", enabled), flag("only", only), new Parameter("firewall", firewall.getValue()),
                new Parameter("firewall_ip", firewallIp));
    }

    public void changeMcMyAdmin(boolean enabled, String username, String password) throws NitrapiException {
        post("mcmyadmin", flag("enabled", enabled), new Parameter("username", username), new Parameter("password", password));
    }

    public void changeRemoteToolkit(boolean enabled, String username, String password) throws NitrapiException {
        post("rtk", flag("enabled", enabled), new Parameter("username", username), new Parameter("password", password));
    }

    /** ips: one address per line. */
    public void changeOverviewMap(boolean enabled, boolean signs, boolean reset, String ips) throws NitrapiException {
        // The addresses go under "ipsonly" as a single string, one per line, while Overviewmap
        // returns them as an array.
        post("overviewmap", flag("enabled", enabled), flag("signs", signs), flag("reset", reset), new Parameter("ipsonly", ips));
    }

    public void renderOverviewMap() throws NitrapiException {
        // Sends no parameters; the empty varargs become an empty array.
        post("overviewmap_render");
    }

    /** Fails with NitrapiErrorException when no such player exists. */
    public String getUserUUID(String username) throws NitrapiException {
        // The answer is read from data.user.id; a response without user fails with a runtime
        // exception on the next line.
        JsonObject user = api.dataGet(url + "/user_to_uuid", new Parameter[]{new Parameter("username", username)}).getAsJsonObject("user");
        return user.get("id").getAsString();
    }

    /** world: "game/world", as in World. */
    public void createBackup(String world) throws NitrapiException {
        post("backup", new Parameter("world", world));
    }

    public void destroyBackup(long timestamp) throws NitrapiException {
        // The timestamp becomes a path segment, e.g. 1500000000 gives .../backup/1500000000, and
        // the request is a DELETE with null parameters.
        api.dataDelete(url + "/backup/" + timestamp, null);
    }

    public void restoreBackup(long timestamp) throws NitrapiException {
        // Posts to backup/{timestamp}/restore with no parameters.
        post("backup/" + timestamp + "/restore");
    }
}
