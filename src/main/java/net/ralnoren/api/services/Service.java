/*
 * Base of all rented services. create reads the JSON type and picks the matching subclass, or
 * Other for an unknown type. It deserializes into that class, attaches the api handle and, only
 * for an active service, calls refresh, which subclasses override to load their details. Instance
 * methods build paths under services/{id} through url and need api set, so instances must come
 * from create.
 */
package net.ralnoren.api.services;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.common.http.Parameter;
import net.ralnoren.api.services.bouncers.Bouncer;
import net.ralnoren.api.services.clanpages.Clanpage;
import net.ralnoren.api.services.cloudservers.CloudServer;
import net.ralnoren.api.services.gameservers.Gameserver;
import net.ralnoren.api.services.rootservers.Rootserver;
import net.ralnoren.api.services.storages.Storage;
import net.ralnoren.api.services.voiceservers.Voiceserver;
import net.ralnoren.api.services.webspaces.Webspace;

import java.util.Arrays;
import java.util.GregorianCalendar;

/** A rented product (GET services/{id} -> data.service); subclasses add the type's details. */
public abstract class Service extends ServiceBase {
    public enum Status {
        @SerializedName("active") ACTIVE("active"),
        @SerializedName("installing") INSTALLING("installing"),
        @SerializedName("suspended") SUSPENDED("suspended"),
        @SerializedName("adminlocked") ADMINLOCKED("adminlocked"),
        @SerializedName("adminlocked_suspended") ADMINLOCKED_SUSPENDED("adminlocked_suspended"),
        @SerializedName("deleted") DELETED("deleted"),
        @SerializedName("suspending") SUSPENDING("suspending"),
        @SerializedName("deleting") DELETING("deleting"),
        @SerializedName("preordered") PREORDERED("preordered");

        private final String value;

        Status(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** A service of a type this client has no class for. */
    public static class Other extends Service {
    }

    /**
     * transient and protected, so deserialization skips it, create sets it, and subclasses use it
     * for their own requests.
     */
    protected transient Nitrapi api;
    private int id;
    private String typeHuman;
    private Status status;
    private Details details;
    private GregorianCalendar suspendDate;
    private GregorianCalendar deleteDate;
    private String comment;
    private Integer userId;
    /**
     * Role names the account holds on this service; hasPermission compares them with Role.name().
     */
    private String[] roles;
    private boolean autoExtension;
    private Integer autoExtensionDuration;

    /** Builds the service of json's "type" and, for an active service, loads its details. */
    public static Service create(Nitrapi api, JsonObject json) throws NitrapiException {
        // A missing or JSON-null type becomes the empty string, which falls to Other in the switch
        // below.
        String type = json.has("type") && !json.get("type").isJsonNull() ? json.get("type").getAsString() : "";
        Class<? extends Service> cls = switch (type) {
            case "gameserver" -> Gameserver.class;
            case "cloud_server" -> CloudServer.class;
            case "voiceserver" -> Voiceserver.class;
            case "webspace" -> Webspace.class;
            case "bouncer" -> Bouncer.class;
            case "clanpage" -> Clanpage.class;
            case "rootserver" -> Rootserver.class;
            case "storage" -> Storage.class;
            default -> Other.class;
        };
        // The concrete class is picked before deserializing, so that subclass fields are filled
        // from the same JSON.
        Service service = api.fromJson(json, cls);
        // api is transient and null until here, so it is set before refresh to let an override use
        // it.
        service.api = api;
        // Services in any other status, such as installing or suspended, are returned without a
        // refresh call.
        if (service.getStatus() == Status.ACTIVE) {
            service.refresh();
        }
        return service;
    }

    /** Reloads the type's details from the API; a no-op for types without details. */
    public void refresh() throws NitrapiException {
    }

    protected String url(String path) {
        // For id 42 and path logs this gives services/42/logs.
        return "services/" + getId() + "/" + path;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getTypeHuman() {
        return typeHuman;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public ServiceDetails getDetails() {
        return details;
    }

    public GregorianCalendar getSuspendDate() {
        return suspendDate;
    }

    public GregorianCalendar getDeleteDate() {
        return deleteDate;
    }

    public String getComment() {
        return comment;
    }

    public Integer getUserId() {
        return userId;
    }

    public boolean hasPermission(Role role) {
        // Matches on the enum constant's name; false for a null role or when the service came
        // without roles.
        return role != null && roles != null && Arrays.asList(roles).contains(role.name());
    }

    public boolean hasAutoExtension() {
        return autoExtension;
    }

    public boolean isAutoExtension() {
        return autoExtension;
    }

    /**
     * Changes only the local flag; nothing is sent to the API.
     */
    public void setAutoExtension(boolean autoExtension) {
        this.autoExtension = autoExtension;
    }

    public Integer getAutoExtensionDuration() {
        return autoExtensionDuration;
    }

    public AutoExtendMethod[] getAutoExtendMethods() throws NitrapiException {
        return api.fromJson(api.dataGet(url("auto_extend"), null).get("methods"), AutoExtendMethod[].class);
    }

    public void changeAutoExtendMethod(String methodId, int rentalTime) throws NitrapiException {
        api.dataPost(url("auto_extend"), new Parameter[]{new Parameter("method", methodId),
                new Parameter("rental_time", String.valueOf(rentalTime))});
    }

    public Logs getLogs() throws NitrapiException {
        // Maps the whole data object rather than one key, so Logs reads its entries from the logs
        // field.
        return api.fromJson(api.dataGet(url("logs"), null), Logs.class);
    }

    public void delete() throws NitrapiException {
        // Builds the path directly, because url would add a trailing slash.
        api.dataDelete("services/" + getId(), null);
    }

    /**
     * Private holder behind getDetails, filled from the nested details object; callers only see
     * the ServiceDetails interface.
     */
    private static class Details implements ServiceDetails {
        private String address;
        private String game;
        private String folderShort;
        private String type;

        @Override
        public String getAddress() {
            return address;
        }

        @Override
        public String getGame() {
            return game;
        }

        @Override
        public String getFolderShort() {
            return folderShort;
        }

        @Override
        public String getType() {
            return type;
        }
    }
}
