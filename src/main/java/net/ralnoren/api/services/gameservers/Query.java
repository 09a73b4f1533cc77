/*
 * Holds a running server's live query result, as the console websocket hands it to
 * Gameserver.updateQuery. The players are kept as nested Player records whose numeric values are
 * wrappers, so missing values stay null.
 */
package net.ralnoren.api.services.gameservers;

/** The live query result of a running game server. */
public class Query {
    private String serverName;
    private String version;
    private String map;
    /**
     * A primitive, so it reads 0 when the response omits it.
     */
    private int playerCurrent;
    private Player[] players;

    public String getServerName() {
        return serverName;
    }

    public String getVersion() {
        return version;
    }

    public String getMap() {
        return map;
    }

    public int getPlayerCurrent() {
        return playerCurrent;
    }

    public Player[] getPlayers() {
        return players;
    }

    public static class Player {
        private String id;
        private String name;
        private Integer score;
        private Integer frags;
        private Integer deaths;
        private Integer time;
        private Integer ping;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Integer getScore() {
            return score;
        }

        public Integer getFrags() {
            return frags;
        }

        public Integer getDeaths() {
            return deaths;
        }

        public Integer getTime() {
            return time;
        }

        public Integer getPing() {
            return ping;
        }

        @Override
        public String toString() {
            // Returns the player's name, so code that prints a Player or lists it by toString
            // shows the name, or null when the name is absent.
            return name;
        }
    }
}
