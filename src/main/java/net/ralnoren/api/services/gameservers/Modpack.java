/*
 * Describes one modpack of a game as Gson reads it from the API; installGame takes a modpack file
 * under its "modpack" parameter.
 */
package net.ralnoren.api.services.gameservers;

/**
 * Plain data; every field is null when the response omits it.
 */
public class Modpack {
    private String name;
    private String modpackVersion;
    private String gameVersion;
    private String modpackFile;

    public String getName() {
        return name;
    }

    public String getModpackVersion() {
        return modpackVersion;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getModpackFile() {
        return modpackFile;
    }
}
