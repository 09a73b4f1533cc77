package net.ralnoren.api.services.gameservers;

/** Every game that can be ordered (GET gameserver/games -> data.games). */
public class GlobalGameList {
    private Game[] allGames;

    public Game[] getAllGames() {
        return allGames;
    }
}
