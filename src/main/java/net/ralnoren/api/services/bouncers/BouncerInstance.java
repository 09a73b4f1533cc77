/*
 * Holds one ident as Gson reads it from the bouncer details: its login, password, comment and the
 * server name and port under bouncerServer. Any of these is null when the JSON lacks it.
 */
package net.ralnoren.api.services.bouncers;

/** One ident of an IRC bouncer. */
public class BouncerInstance {
    public static class Server {
        private String name;
        private Integer port;

        public String getName() {
            return name;
        }

        public Integer getPort() {
            return port;
        }
    }

    private String ident;
    private String password;
    private String comment;
    private Server bouncerServer;

    public String getIdent() {
        return ident;
    }

    public String getPassword() {
        return password;
    }

    public String getComment() {
        return comment;
    }

    public Server getBouncerServer() {
        return bouncerServer;
    }
}
