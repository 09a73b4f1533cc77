/*
 * Caches a webspace's name, quota and domains in a private Info object that refresh replaces with
 * data.webspace. The getters read only that cache and return null before the first refresh. Quota
 * and Domain are public so callers can read the nested values.
 */
package net.ralnoren.api.services.webspaces;

import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.services.Service;

/** Web hosting; details from GET services/{id}/webspaces -> data.webspace. */
public class Webspace extends Service {
    /** maxSpace in MB. */
    public static class Quota {
        /**
         * The quota values are wrappers, so a limit the response leaves out stays null.
         */
        private Integer maxSpace;
        private Integer maxDomains;
        private Integer maxMailAccounts;
        private Integer maxFtpAccounts;
        private Integer maxDatabases;

        public Integer getMaxSpace() {
            return maxSpace;
        }

        public Integer getMaxDomains() {
            return maxDomains;
        }

        public Integer getMaxMailAccounts() {
            return maxMailAccounts;
        }

        public Integer getMaxFtpAccounts() {
            return maxFtpAccounts;
        }

        public Integer getMaxDatabases() {
            return maxDatabases;
        }
    }

    public static class Domain {
        private String domain;

        public String getDomain() {
            return domain;
        }
    }

    private static class Info {
        private String name;
        private Quota quota;
        private Domain[] domains;
    }

    /**
     * transient so Gson skips it when handling the Webspace itself; the empty Info keeps the
     * getters from throwing.
     */
    private transient Info info = new Info();

    @Override
    public void refresh() throws NitrapiException {
        // Replaces the whole cache with data.webspace.
        info = api.fromJson(api.dataGet(url("webspaces"), null).get("webspace"), Info.class);
    }

    public String getName() {
        return info.name;
    }

    public Quota getQuota() {
        return info.quota;
    }

    public Domain[] getDomains() {
        return info.domains;
    }
}
