/*
 * Caches a game server's details in a private Info object that refresh replaces wholesale with
 * data.gameserver, while the getters read only that cache. Before the first refresh the getters
 * return null, 0 or false from the empty Info. The console websocket can patch status and query in
 * between through updateStatus and updateQuery, and the next refresh overwrites those values. The
 * action methods post or delete under url("gameservers/...") without touching the cache.
 * getFileServer and getMinecraft build helper objects bound to the same api.
 */
package net.ralnoren.api.services.gameservers;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.common.http.Parameter;
import net.ralnoren.api.services.fileserver.FileServer;
import net.ralnoren.api.services.gameservers.minecraft.Minecraft;

import java.util.GregorianCalendar;

/** A game server; details from GET services/{id}/gameservers -> data.gameserver. */
public class Gameserver extends GameserverBase {
    public enum Status {
        @SerializedName("started") STARTED("started"),
        @SerializedName("stopped") STOPPED("stopped"),
        @SerializedName("stopping") STOPPING("stopping"),
        @SerializedName("restarting") RESTARTING("restarting"),
        @SerializedName("suspended") SUSPENDED("suspended"),
        @SerializedName("guardian_locked") GUARDIAN_LOCKED("guardian_locked"),
        @SerializedName("gs_installation") GS_INSTALLATION("gs_installation"),
        @SerializedName("backup_restore") BACKUP_RESTORE("backup_restore"),
        @SerializedName("backup_creation") BACKUP_CREATION("backup_creation"),
        @SerializedName("chunkfix") CHUNKFIX("chunkfix"),
        @SerializedName("overviewmap_render") OVERVIEWMAP_RENDER("overviewmap_render"),
        @SerializedName("host_down") HOST_DOWN("host_down"),
        @SerializedName("updating") UPDATING("updating");

        private final String value;

        Status(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * in_progress is the only value mapped to a constant.
     */
    public enum UpdateStatus {
        @SerializedName("in_progress") IN_PROGRESS
    }

    /** The games a server can switch between (GET .../gameservers/games -> data.games). */
    public static class Games {
        private Integer currentlyInstalled;
        private Integer maximumInstalled;
        private Game[] allGames;

        public Integer getCurrentlyInstalled() {
            return currentlyInstalled;
        }

        public Integer getMaximumInstalled() {
            return maximumInstalled;
        }

        public Game[] getAllGames() {
            return allGames;
        }
    }

    /**
     * Read only through the has* methods; the primitive flags report false when the response omits
     * them, the Boolean ones null.
     */
    private static class Features {
        private boolean ftp;
        private Boolean applicationServer;
        private Boolean fileBrowser;
        private boolean restartMessage;
    }

    private static class Info {
        private Status status;
        private UpdateStatus updateStatus;
        private String ip;
        private Integer port;
        private Integer queryPort;
        private String game;
        private String gameReadable;
        private String type;
        private GregorianCalendar lastUpdate;
        private int slots;
        private boolean minecraftGame;
        private Boolean pathAvailable;
        private String path;
        private String username;
        private String label;
        private String websocketToken;
        private String[] logFiles;
        private String[] configFiles;
        private Query query;
        /**
         * Keeps the has* methods from throwing before the first refresh, and also when a response
         * omits features, since Gson builds Info through its no-argument constructor and then
         * leaves this field alone.
         */
        private Features features = new Features();
    }

    /**
     * transient so Gson skips the field when it handles the Gameserver itself; the empty Info lets
     * the getters answer before refresh.
     */
    private transient Info gameserver = new Info();

    @Override
    public void refresh() throws NitrapiException {
        // Replaces the whole cache, including any status or query pushed by the websocket since
        // the last fetch.
        gameserver = api.fromJson(api.dataGet(url("gameservers"), null).get("gameserver"), Info.class);
    }

    @Override
    public Status getGameserverStatus() {
        // Whichever of refresh or updateStatus ran last decides this value.
        return gameserver.status;
    }

    @Override
    public String getIp() {
        return gameserver.ip;
    }

    @Override
    public Integer getPort() {
        return gameserver.port;
    }

    public Integer getQueryPort() {
        return gameserver.queryPort;
    }

    /** The game's short folder name, e.g. "arkse". */
    public String getGame() {
        return gameserver.game;
    }

    public String getGameReadable() {
        return gameserver.gameReadable;
    }

    public String getType() {
        return gameserver.type;
    }

    public GregorianCalendar getLastUpdate() {
        return gameserver.lastUpdate;
    }

    public int getSlots() {
        return gameserver.slots;
    }

    public boolean isMinecraftGame() {
        return gameserver.minecraftGame;
    }

    public Boolean isPathAvailable() {
        return gameserver.pathAvailable;
    }

    public String getPath() {
        return gameserver.path;
    }

    public String getUsername() {
        return gameserver.username;
    }

    public String getLabel() {
        return gameserver.label;
    }

    public String getWebsocketToken() {
        return gameserver.websocketToken;
    }

    public String[] getLogFiles() {
        return gameserver.logFiles;
    }

    public String[] getConfigFiles() {
        return gameserver.configFiles;
    }

    public UpdateStatus getUpdateStatus() {
        return gameserver.updateStatus;
    }

    /** Takes a status pushed by the console websocket. */
    public void updateStatus(Status status) {
        // Changes the cached Info in place; nothing is sent to the API.
        gameserver.status = status;
    }

    public Query getQuery() {
        return gameserver.query;
    }

    /** Takes a query result pushed by the console websocket. */
    public void updateQuery(Query query) {
        gameserver.query = query;
    }

    public boolean hasFtp() {
        return gameserver.features.ftp;
    }

    public Boolean hasApplicationServer() {
        return gameserver.features.applicationServer;
    }

    public Boolean hasFileBrowser() {
        return gameserver.features.fileBrowser;
    }

    public boolean hasRestartMessageSupport() {
        return gameserver.features.restartMessage;
    }

    public FileServer getFileServer() {
        // Builds a new FileServer on each call, with permissions false, so supportsPermissions
        // reports false for game servers.
        return new FileServer(api, url("gameservers/file_server"), false);
    }

    public Minecraft getMinecraft() throws NitrapiException {
        // Gson fills only the non-transient fields, so the Minecraft object has no api or url yet.
        Minecraft minecraft = api.fromJson(api.dataGet(url("gameservers/minecraft"), null).get("minecraft"), Minecraft.class);
        // Must run before the object is returned: the change methods of Minecraft call through the
        // api and url set here.
        minecraft.init(api, url("gameservers/minecraft"));
        return minecraft;
    }

    public Games getGames() throws NitrapiException {
        return api.fromJson(api.dataGet(url("gameservers/games"), null).get("games"), Games.class);
    }

    public Stats getStats(int hours) throws NitrapiException {
        // The hour count is sent as text, e.g. 24 becomes "24"; the graphs come back in
        // data.stats.
        JsonObject data = api.dataGet(url("gameservers/stats"), new Parameter[]{new Parameter("hours", String.valueOf(hours))});
        return api.fromJson(data.get("stats"), Stats.class);
    }

    public void doRestart() throws NitrapiException {
        doRestart(null);
    }

    public void doRestart(String message) throws NitrapiException {
        // The message travels as a request parameter; the no-argument form passes null.
        api.dataPost(url("gameservers/restart"), new Parameter[]{new Parameter("message", message)});
    }

    public void doStop() throws NitrapiException {
        doStop(null);
    }

    public void doStop(String message) throws NitrapiException {
        api.dataPost(url("gameservers/stop"), new Parameter[]{new Parameter("message", message)});
    }

    public void sendCommand(String command) throws NitrapiException {
        // The command goes to the app_server endpoint, not to the gameservers root.
        api.dataPost(url("gameservers/app_server/command"), new Parameter[]{new Parameter("command", command)});
    }

    public void installGame(String game) throws NitrapiException {
        installGame(game, null);
    }

    public void installGame(String game, String modpackFile) throws NitrapiException {
        // The second argument goes under the key "modpack"; the one-argument form passes null.
        api.dataPost(url("gameservers/games/install"), new Parameter[]{new Parameter("game", game), new Parameter("modpack", modpackFile)});
    }

    public void uninstallGame(String game) throws NitrapiException {
        // Uninstalling uses a DELETE request, while install and start use POST.
        api.dataDelete(url("gameservers/games/uninstall"), new Parameter[]{new Parameter("game", game)});
    }

    public void startGame(String game) throws NitrapiException {
        api.dataPost(url("gameservers/games/start"), new Parameter[]{new Parameter("game", game)});
    }
}
