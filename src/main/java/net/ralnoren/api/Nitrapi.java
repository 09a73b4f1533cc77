/*
 * Turns calls for each API area into requests and converts the answers into model objects. Each
 * request method first builds its address, adding the base, the token and the language, and then
 * hands it to the shared ProductionHttpClient, which performs the call and returns the answer's
 * data object. The Gson instance reads snake_case keys into camelCase fields and reads dates
 * through CalendarAdapter. setHttpClient copies the current application name onto the new client.
 * The language, by contrast, only affects addresses built after setLanguage is called.
 */
package net.ralnoren.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.common.http.Parameter;
import net.ralnoren.api.common.http.ProductionHttpClient;
import net.ralnoren.api.customer.Customer;
import net.ralnoren.api.customer.SSHKeys;
import net.ralnoren.api.payment.Country;
import net.ralnoren.api.payment.PaymentMethod;
import net.ralnoren.api.services.Service;
import net.ralnoren.api.services.cloudservers.CloudServer;
import net.ralnoren.api.services.gameservers.GlobalGameList;

import java.io.IOException;
import java.io.InputStream;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Client of the provider's REST API. The base address is the system property nitrapi.url; every request carries the
 * access token and the language. Answers are {"status": .., "message": .., "data": {..}}; the data calls return data.
 */
public class Nitrapi {
    /**
     * Used when the nitrapi.url system property is not set. The property is read on every request,
     * so changing it takes effect from the next call.
     */
    private static final String DEFAULT_URL = "https://api.ralnoren.net/";

    private final String accessToken;
    private final Gson gson;
    /**
     * The default client sends no extra headers beyond those the client itself always adds.
     */
    private ProductionHttpClient client = new ProductionHttpClient(new Parameter[0]);
    private String applicationName;
    /**
     * While this is null, the locale parameter has a null value and encode leaves it out of the
     * query.
     */
    private String language;

    public Nitrapi(String accessToken) {
        this.accessToken = accessToken;
        // The naming policy maps a field such as createdAt to the JSON key created_at. nullSafe
        // turns a JSON null into a null Calendar, so read never sees it.
        this.gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeHierarchyAdapter(Calendar.class, new CalendarAdapter().nullSafe())
                .create();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setHttpClient(ProductionHttpClient client) {
        this.client = client;
        // Copying the name keeps the X-Application-Name header after the client is replaced; a
        // null name sends no such header.
        client.setApplicationName(applicationName);
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
        // Also set on the live client, because the client adds the header from its own copy of the
        // name.
        client.setApplicationName(applicationName);
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void ping() throws NitrapiException {
        // The answer is discarded; returning without an exception means the API answered
        // successfully.
        dataGet("ping", null);
    }

    public Service[] getServices() throws NitrapiException {
        // getAsJsonArray gives null when the key is absent, and that case produces an empty array.
        JsonArray array = dataGet("services", null).getAsJsonArray("services");
        Service[] services = new Service[array == null ? 0 : array.size()];
        for (int i = 0; i < services.length; i++) {
            // Each element must be a JSON object; it is handed to Service.create together with
            // this client.
            services[i] = Service.create(this, array.get(i).getAsJsonObject());
        }
        return services;
    }

    public Service getService(int id) throws NitrapiException {
        return Service.create(this, dataGet("services/" + id, null).getAsJsonObject("service"));
    }

    public GlobalGameList getGames() throws NitrapiException {
        // When the key is missing, get returns null and Gson turns a null element into a null
        // result.
        return fromJson(dataGet("gameserver/games", null).get("games"), GlobalGameList.class);
    }

    public CloudServer.Image[] getImages() throws NitrapiException {
        return fromJson(dataGet("cloud_servers/images", null).get("images"), CloudServer.Image[].class);
    }

    public Customer getCustomer() throws NitrapiException {
        return Customer.load(this);
    }

    public AccessToken getAccessTokenInfo() throws NitrapiException {
        return fromJson(dataGet("token", null).get("token"), AccessToken.class);
    }

    public SSHKeys getSshKeys() throws NitrapiException {
        return new SSHKeys(this);
    }

    /** ISO code -> country name. */
    public Map<String, String> getCountries() throws NitrapiException {
        return fromJson(dataGet("information/countries", null).get("countries"), new TypeToken<Map<String, String>>() {}.getType());
    }

    /** US state code -> state name. */
    public Map<String, String> getStates() throws NitrapiException {
        return fromJson(dataGet("information/states", null).get("states"), new TypeToken<Map<String, String>>() {}.getType());
    }

    /** Region -> its zones, e.g. "Europe" -> ["Berlin", ...]. */
    public Map<String, List<String>> getTimezones() throws NitrapiException {
        return fromJson(dataGet("information/timezones", null).get("timezones"),
                new TypeToken<Map<String, List<String>>>() {}.getType());
    }

    public Country[] getPaymentCountries() throws NitrapiException {
        return fromJson(dataGet("order/payment/countries", null).get("countries"), Country[].class);
    }

    public PaymentMethod[] getPaymentMethods() throws NitrapiException {
        return fromJson(dataGet("order/payment/methods", null).get("methods"), PaymentMethod[].class);
    }

    public <T> T fromJson(JsonElement json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * This overload takes a Type, so generic targets built with TypeToken, such as Map<String,
     * String>, can be read; a Class cannot express them.
     */
    private <T> T fromJson(JsonElement json, java.lang.reflect.Type type) {
        return gson.fromJson(json, type);
    }

    public JsonObject dataGet(String url) throws NitrapiException {
        return dataGet(url, null);
    }

    public JsonObject dataGet(String url, Parameter[] parameters) throws NitrapiException {
        // The client puts the parameters of a GET into the query string.
        return client.dataRequest("GET", address(url), parameters);
    }

    public JsonObject dataPost(String url, Parameter[] parameters) throws NitrapiException {
        return client.dataRequest("POST", address(url), parameters);
    }

    public JsonObject dataPost(String url, Parameter first, Parameter... rest) throws NitrapiException {
        // The separate first argument ensures at least one parameter. For example, dataPost(url,
        // a, b, c) sends [a, b, c] in that order.
        Parameter[] parameters = new Parameter[rest.length + 1];
        parameters[0] = first;
        System.arraycopy(rest, 0, parameters, 1, rest.length);
        return dataPost(url, parameters);
    }

    public JsonObject dataPut(String url, Parameter[] parameters) throws NitrapiException {
        return client.dataRequest("PUT", address(url), parameters);
    }

    public JsonObject dataDelete(String url, Parameter[] parameters) throws NitrapiException {
        return client.dataRequest("DELETE", address(url), parameters);
    }

    /** A full address is used as it is; a path is taken under the API's base with the access token. */
    public InputStream rawGet(String url) throws NitrapiException {
        // Any address beginning with "http", which includes https, is used unchanged and carries
        // no token; every other path gets the base, token and locale.
        return client.rawGet(url.startsWith("http") ? url : address(url));
    }

    /** Uploads body to a full address (e.g. a file server's upload URL) with its upload token. */
    public void rawPost(String url, String token, byte[] body) throws NitrapiException {
        client.rawPost(url.startsWith("http") ? url : address(url), token, body);
    }

    private String address(String path) {
        // For example, with path "/services/5?x=1", the leading slash is removed and, because a
        // "?" is already present, "&access_token=...&locale=..." is appended after x=1.
        String base = System.getProperty("nitrapi.url", DEFAULT_URL);
        if (!base.endsWith("/")) {
            base += "/";
        }
        // Every leading slash is stripped, so "//ping" becomes "ping" and no double slash follows
        // the base.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        // encode URL-encodes both values and leaves out the locale while no language is set.
        return base + path + (path.contains("?") ? "&" : "?") + ProductionHttpClient.encode(new Parameter[]{
                new Parameter("access_token", accessToken), new Parameter("locale", language)});
    }

    /** Dates travel as ISO-8601 strings with offset, e.g. "2026-12-17T19:10:00+01:00"; also used for map keys. */
    private static class CalendarAdapter extends TypeAdapter<Calendar> {
        @Override
        public void write(JsonWriter out, Calendar value) throws IOException {
            // The calendar's own time zone supplies the offset, so the written time keeps the zone
            // it was created in.
            out.value(value.toInstant().atZone(value.getTimeZone().toZoneId()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        }

        @Override
        public Calendar read(JsonReader in) throws IOException {
            // The string must carry an offset; a time without one fails to parse.
            return GregorianCalendar.from(OffsetDateTime.parse(in.nextString()).toZonedDateTime());
        }
    }
}
