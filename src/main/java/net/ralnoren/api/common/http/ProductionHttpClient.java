/*
 * Performs HTTP calls with HttpURLConnection and converts the answers into JSON or exceptions.
 * dataRequest encodes the parameters into the query or a form body, opens the connection through
 * open, which sets the common headers and timeouts, and sends the body. It then reads the answer
 * through read and passes it to parseResult, which maps failures to exceptions, before returning
 * the data object. rawGet and rawPost use the same open, read and parseResult steps for streams
 * and byte uploads. Every IOException is rethrown as NitrapiHttpException.
 */
package net.ralnoren.api.common.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import net.ralnoren.api.common.exceptions.NitrapiAccessTokenInvalidException;
import net.ralnoren.api.common.exceptions.NitrapiConcurrencyException;
import net.ralnoren.api.common.exceptions.NitrapiErrorException;
import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.common.exceptions.NitrapiHttpException;
import net.ralnoren.api.common.exceptions.NitrapiMaintenanceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends requests to the API with HttpURLConnection and turns the JSON answers into objects or exceptions.
 */
public class ProductionHttpClient {
    private final Parameter[] headers;
    private String applicationName;

    public ProductionHttpClient(Parameter[] headers) {
        // A null array becomes empty, so the loop in open needs no null check.
        this.headers = headers == null ? new Parameter[0] : headers;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * Sends one request; GET and DELETE put the parameters into the query string, POST and PUT into a form body.
     * Returns the answer's data object (empty when the answer has none).
     */
    public JsonObject dataRequest(String method, String url, Parameter[] parameters) throws NitrapiException {
        String encoded = encode(parameters);
        boolean inBody = method.equals("POST") || method.equals("PUT");
        // For GET and DELETE the parameters are appended to the query. An address that already has
        // "?" gets "&id=3", and one without gets "?id=3".
        if (!inBody && !encoded.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + encoded;
        }
        try {
            HttpURLConnection connection = open(url, method);
            if (inBody) {
                // The body must be written before read asks for the response code, because asking
                // for it completes the request.
                send(connection, "application/x-www-form-urlencoded", encoded.getBytes(StandardCharsets.UTF_8));
            }
            // parseResult throws on every failure, so reaching the next line means the request
            // succeeded.
            JsonObject result = parseResult(read(connection), connection);
            JsonElement data = result == null ? null : result.get("data");
            // A missing, null or non-object data value yields an empty JsonObject, so callers'
            // lookups return null rather than failing on a null object.
            return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        } catch (IOException e) {
            throw new NitrapiHttpException(e);
        }
    }

    public InputStream rawGet(String url) throws NitrapiException {
        try {
            HttpURLConnection connection = open(url, "GET");
            // Every code of 300 or more makes parseResult throw, so the stream is returned only on
            // success. The caller then owns it and must close it.
            if (connection.getResponseCode() >= 300) {
                parseResult(read(connection), connection);
            }
            return connection.getInputStream();
        } catch (IOException e) {
            throw new NitrapiHttpException(e);
        }
    }

    public void rawPost(String url, String token, byte[] body) throws NitrapiException {
        try {
            HttpURLConnection connection = open(url, "POST");
            if (token != null) {
                // The upload token goes in a Token header and is sent only when one is given.
                connection.setRequestProperty("Token", token);
            }
            send(connection, "application/octet-stream", body);
            // The result is ignored; the call is made only so that an error answer is raised as an
            // exception.
            parseResult(read(connection), connection);
        } catch (IOException e) {
            throw new NitrapiHttpException(e);
        }
    }

    /**
     * Maps the HTTP status and the answer's status field to exceptions; returns the whole answer object.
     */
    protected JsonObject parseResult(StringBuffer response, HttpURLConnection connection) throws IOException, NitrapiException {
        int code = connection.getResponseCode();
        JsonObject json = null;
        try {
            // An empty body, a body that is not JSON, or JSON that is not an object all leave json
            // null.
            JsonElement element = JsonParser.parseString(response.toString());
            if (element.isJsonObject()) {
                json = element.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // Not JSON: the status code alone decides below.
        }
        // Without a JSON message, a plain status line is used; a non-JSON 500 answer, for example,
        // gives "HTTP 500 " followed by the server's reason phrase.
        String message = json != null && json.has("message") && !json.get("message").isJsonNull()
                ? json.get("message").getAsString()
                : "HTTP " + code + " " + connection.getResponseMessage();
        // 401, 503 and 429 are tested before the general range, so each gets its own exception
        // type rather than NitrapiErrorException.
        if (code == 401) {
            throw new NitrapiAccessTokenInvalidException(message);
        } else if (code == 503) {
            throw new NitrapiMaintenanceException(message);
        } else if (code == 429) {
            throw new NitrapiConcurrencyException(message);
        } else if (code < 200 || code >= 300) {
            throw new NitrapiErrorException(message);
        } else if (json != null && json.has("status") && "error".equals(json.get("status").getAsString())) {
            throw new NitrapiErrorException(message);
        }
        return json;
    }

    private HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Connecting may take up to 15 seconds and each read up to 60 seconds. A timeout surfaces
        // as an IOException and so as NitrapiHttpException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Accept", "application/json");
        for (Parameter header : headers) {
            // Headers with a null value are skipped, matching how encode skips parameters.
            if (header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (applicationName != null) {
            // This is set after the custom headers, so it replaces any custom header of the same
            // name.
            connection.setRequestProperty("X-Application-Name", applicationName);
        }
        return connection;
    }

    private static void send(HttpURLConnection connection, String contentType, byte[] body) throws IOException {
        // Output must be enabled before getOutputStream. try-with-resources closes the stream once
        // the body is written.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
    }

    private static StringBuffer read(HttpURLConnection connection) throws IOException {
        // For codes of 400 or more, getInputStream throws, so the error stream is read instead.
        // That stream can be null, which yields an empty buffer.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        StringBuffer response = new StringBuffer();
        if (in == null) {
            return response;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                response.append(buffer, 0, n);
            }
        }
        return response;
    }

    public static String encode(Parameter[] parameters) {
        StringBuilder query = new StringBuilder();
        // A null array encodes to "", so dataRequest adds no query part and sends an empty body.
        if (parameters == null) {
            return "";
        }
        for (Parameter parameter : parameters) {
            // Null entries and null values are dropped. For example, [a=1, b=null, c="x y"]
            // encodes to "a=1&c=x+y".
            if (parameter == null || parameter.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(urlEncode(parameter.getKey())).append('=').append(urlEncode(parameter.getValue()));
        }
        return query.toString();
    }

    /** The charset-name form, which Android has on every API level. */
    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this exception is not expected to
            // occur.
            throw new IllegalStateException(e);
        }
    }
}
