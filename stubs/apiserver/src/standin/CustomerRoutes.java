// Stand-in for the provider's API server: sign-in (OAuth code flow), access token info and the customer's account.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import standin.ApiServer.ApiError;

/**
 * State keys: "tokens" (valid access tokens), "scopes" (granted to every token), "customer", "password"
 * (the customer's, for user update tokens), "payments", "ssh_keys", "states" (US states), and the issued
 * "oauth_codes", "update_tokens" and "phone_code".
 */
final class CustomerRoutes {
    private CustomerRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject state = server.state();
        server.route("GET", "ping", r -> null);

        server.route("GET", "oauth/authorize", r -> {
            String redirect = r.param("redirect_uri");
            if (!"code".equals(r.params.get("response_type"))) {
                throw new ApiError(400, "Only response_type=code is supported.");
            }
            // The code is issued and the browser is sent straight back to redirect_uri. There is
            // no sign-in or approval step in between, unlike a real OAuth authorization server,
            // which has the user sign in and grant access before it redirects with a code.
            String code = UUID.randomUUID().toString();
            object(state, "oauth_codes").addProperty(code, redirect);
            r.redirect = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + encode(code)
                    + (r.params.containsKey("state") ? "&state=" + encode(r.params.get("state")) : "");
            return null;
        });

        server.route("POST", "oauth/token", r -> {
            r.plain = true;
            JsonObject codes = object(state, "oauth_codes");
            String code = r.params.get("code");
            if (!"authorization_code".equals(r.params.get("grant_type")) || code == null || !codes.has(code)
                    || !codes.get(code).getAsString().equals(r.params.get("redirect_uri"))) {
                throw new ApiError(400, "invalid_grant");
            }
            codes.remove(code);
            String token = UUID.randomUUID().toString();
            state.getAsJsonArray("tokens").add(token);
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", token);
            answer.addProperty("refresh_token", UUID.randomUUID().toString());
            answer.addProperty("expires_in", 3600);
            answer.addProperty("token_type", "bearer");
            answer.addProperty("scope", String.join(" ", strings(state.getAsJsonArray("scopes"))));
            return answer;
        });

        server.route("GET", "token", r -> {
            JsonObject customer = state.getAsJsonObject("customer");
            JsonObject user = new JsonObject();
            user.add("id", customer.get("user_id"));
            user.add("username", customer.get("username"));
            JsonObject token = new JsonObject();
            token.add("user", user);
            OffsetDateTime validUntil = OffsetDateTime.now().plusHours(1).withNano(0);
            token.addProperty("expires_at", validUntil.toEpochSecond());
            token.addProperty("valid_until", validUntil.toString());
            token.add("scopes", state.getAsJsonArray("scopes").deepCopy());
            token.addProperty("employee", false);
            return wrap("token", token);
        });

        server.route("GET", "user", r -> wrap("user", state.getAsJsonObject("customer").deepCopy()));

        server.route("POST", "user/user_update_token", r -> {
            if (!r.param("password").equals(state.get("password").getAsString())) {
                throw new ApiError(403, "The password is wrong.");
            }
            String token = UUID.randomUUID().toString();
            array(state, "update_tokens").add(token);
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            return data;
        });

        server.route("POST", "user", r -> {
            JsonObject customer = checkUpdateToken(state, r);
            r.params.forEach((key, value) -> {
                if (key.equals("timezone")) {
                    customer.addProperty("timezone", value);
                } else if (key.equals("donations")) {
                    customer.addProperty("donations", Boolean.parseBoolean(value));
                } else if (key.startsWith("profile[") && key.endsWith("]")) {
                    object(customer, "profile").addProperty(key.substring(8, key.length() - 1), value);
                }
            });
            return null;
        });

        server.route("GET", "user/account_overview", r -> {
            String month = String.format("%s-%02d", r.param("year"), Integer.parseInt(r.param("month")));
            JsonArray payments = new JsonArray();
            for (JsonElement payment : array(state, "payments")) {
                if (payment.getAsJsonObject().get("date").getAsString().startsWith(month)) {
                    payments.add(payment);
                }
            }
            return wrap("account_overview", wrap("payments", payments));
        });

        server.route("POST", "user/phone", r -> {
            JsonObject phone = object(checkUpdateToken(state, r), "phone");
            phone.addProperty("number", r.param("number"));
            phone.addProperty("verified", false);
            // The code a real server would send by text message; tests read it from the state.
            state.addProperty("phone_code", String.valueOf(100000 + new java.util.Random().nextInt(900000)));
            return null;
        });

        server.route("DELETE", "user/phone", r -> {
            checkUpdateToken(state, r).add("phone", new JsonObject());
            return null;
        });

        server.route("POST", "user/phone/verify", r -> {
            JsonObject phone = object(state.getAsJsonObject("customer"), "phone");
            if (!phone.has("number") || phone.get("number").isJsonNull() || !state.has("phone_code")
                    || !state.get("phone_code").getAsString().equals(r.param("code"))) {
                throw new ApiError(400, "The verification code is wrong.");
            }
            state.remove("phone_code");
            phone.addProperty("verified", true);
            return null;
        });

        server.route("GET", "user/ssh_keys", r -> wrap("keys", array(state, "ssh_keys").deepCopy()));

        server.route("POST", "user/ssh_keys", r -> {
            String key = r.param("key").trim();
            String[] words = key.split("\\s+");
            if (words.length < 2 || !words[0].startsWith("ssh-") && !words[0].startsWith("ecdsa-")) {
                throw new ApiError(400, "This is not an SSH public key.");
            }
            JsonArray keys = array(state, "ssh_keys");
            int id = 1;
            for (JsonElement k : keys) {
                id = Math.max(id, k.getAsJsonObject().get("id").getAsInt() + 1);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id);
            entry.addProperty("full_public_key", key);
            entry.addProperty("enabled", true);
            entry.addProperty("comment", words.length > 2 ? words[2] : "");
            keys.add(entry);
            return null;
        });

        server.route("PUT", "user/ssh_keys/(\\d+)", r -> {
            JsonObject key = sshKey(state, r);
            if (r.params.containsKey("key")) {
                key.addProperty("full_public_key", r.params.get("key"));
            }
            if (r.params.containsKey("enabled")) {
                key.addProperty("enabled", Boolean.parseBoolean(r.params.get("enabled")));
            }
            return null;
        });

        server.route("DELETE", "user/ssh_keys/(\\d+)", r -> {
            array(state, "ssh_keys").remove(sshKey(state, r));
            return null;
        });

        server.route("GET", "information/countries", r -> {
            JsonObject countries = new JsonObject();
            for (String iso : Locale.getISOCountries()) {
                countries.addProperty(iso, new Locale("", iso).getDisplayCountry(Locale.ENGLISH));
            }
            return wrap("countries", countries);
        });

        server.route("GET", "information/states", r -> wrap("states", object(state, "states").deepCopy()));

        server.route("GET", "information/timezones", r -> {
            Map<String, java.util.SortedSet<String>> regions = new TreeMap<>();
            for (String zone : ZoneId.getAvailableZoneIds()) {
                int slash = zone.indexOf('/');
                if (slash > 0 && zone.matches("(Africa|America|Antarctica|Asia|Atlantic|Australia|Europe|Indian|Pacific)/.*")) {
                    regions.computeIfAbsent(zone.substring(0, slash), k -> new TreeSet<>()).add(zone.substring(slash + 1));
                }
            }
            JsonObject timezones = new JsonObject();
            regions.forEach((region, zones) -> {
                JsonArray list = new JsonArray();
                zones.forEach(list::add);
                timezones.add(region, list);
            });
            return wrap("timezones", timezones);
        });
    }

    private static JsonObject checkUpdateToken(JsonObject state, ApiServer.Req r) throws ApiError {
        if (!array(state, "update_tokens").contains(new JsonPrimitive(r.param("update_token")))) {
            throw new ApiError(403, "The user update token is not valid.");
        }
        return state.getAsJsonObject("customer");
    }

    private static JsonObject sshKey(JsonObject state, ApiServer.Req r) throws ApiError {
        for (JsonElement key : array(state, "ssh_keys")) {
            if (key.getAsJsonObject().get("id").getAsString().equals(r.match.group(1))) {
                return key.getAsJsonObject();
            }
        }
        throw new ApiError(404, "SSH key " + r.match.group(1) + " not found.");
    }

    /** The array under key in state, created when missing. */
    static JsonArray array(JsonObject state, String key) {
        if (!state.has(key)) {
            state.add(key, new JsonArray());
        }
        return state.getAsJsonArray(key);
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return data;
    }

    /** The object under key in state, created when missing. */
    static JsonObject object(JsonObject state, String key) {
        if (!state.has(key)) {
            state.add(key, new JsonObject());
        }
        return state.getAsJsonObject(key);
    }

    private static String[] strings(JsonArray array) {
        String[] result = new String[array.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.get(i).getAsString();
        }
        return result;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
