/*
 * Wraps one bouncer service. refresh() loads the bouncer's idents and limit into a private Info
 * snapshot, and the getters read that snapshot. The three write methods send POST, DELETE or PUT
 * to the same "bouncers" address and leave the snapshot as it was, so callers run refresh()
 * afterwards to see the change.
 */
package net.ralnoren.api.services.bouncers;

import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.common.http.Parameter;
import net.ralnoren.api.services.Service;

/** An IRC bouncer; details from GET services/{id}/bouncers -> data.bouncer. */
public class Bouncer extends Service {
    private static class Info {
        private BouncerInstance[] bouncers;
        private Integer maxBouncer;
    }

    /**
     * Starts as an empty Info, so both getters return null until the first refresh(); transient
     * keeps Gson from reading or writing it with the service.
     */
    private transient Info info = new Info();

    @Override
    public void refresh() throws NitrapiException {
        info = api.fromJson(api.dataGet(url("bouncers"), null).get("bouncer"), Info.class);
    }

    public BouncerInstance[] getBouncers() {
        return info.bouncers;
    }

    public Integer getMaxBouncer() {
        return info.maxBouncer;
    }

    public void addIdent(String ident, String password) throws NitrapiException {
        api.dataPost(url("bouncers"), new Parameter[]{new Parameter("ident", ident), new Parameter("password", password)});
    }

    public void deleteIdent(String ident) throws NitrapiException {
        api.dataDelete(url("bouncers"), new Parameter[]{new Parameter("ident", ident)});
    }

    public void editPassword(String ident, String password) throws NitrapiException {
        api.dataPut(url("bouncers"), new Parameter[]{new Parameter("ident", ident), new Parameter("password", password)});
    }
}
