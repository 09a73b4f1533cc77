/*
 * Loads the signed-in account and wraps its account-change calls. load deserializes the user
 * object and then attaches the api handle, which every instance method needs, so an instance must
 * come from load. The profile, timezone, donations and phone add and delete calls send an update
 * token. Phone verification and the token request itself do not. Profile and Phone are read-only
 * holders filled from nested objects.
 */
package net.ralnoren.api.customer;

import com.google.gson.JsonObject;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.common.http.Parameter;

import java.util.GregorianCalendar;

/**
 * The signed-in customer (GET user -> data.user). Changes to the account need a user update token
 * (see requestUserUpdateToken).
 */
public class Customer extends CustomerBase {
    /**
     * transient keeps the handle out of deserialization, so it is null after fromJson until load
     * sets it.
     */
    private transient Nitrapi api;
    private String avatar;
    private String timezone;
    private Boolean donations;
    private GregorianCalendar registered;
    private Profile profile;
    private Phone phone;

    public static Customer load(Nitrapi api) throws NitrapiException {
        // Reads the user element of the object returned by dataGet and maps it onto this class.
        Customer customer = api.fromJson(api.dataGet("user", null).get("user"), Customer.class);
        // Set after fromJson because the field is transient; without this step every update method
        // would throw a NullPointerException on api.
        customer.api = api;
        return customer;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Boxed Boolean, so it is null when the field was absent, and using it directly in a condition
     * can throw.
     */
    public Boolean isDonations() {
        return donations;
    }

    public GregorianCalendar getRegistered() {
        return registered;
    }

    public Profile getProfile() {
        return profile;
    }

    public Phone getPhone() {
        return phone;
    }

    public void updateProfile(String updateToken, String name, String street, String postcode, String city,
                              String country, String state) throws NitrapiException {
        // Each field goes as a bracketed key such as profile[city], so the token and all six
        // fields travel in one POST to user.
        api.dataPost("user", new Parameter[]{new Parameter("update_token", updateToken),
                new Parameter("profile[name]", name), new Parameter("profile[street]", street),
                new Parameter("profile[postcode]", postcode), new Parameter("profile[city]", city),
                new Parameter("profile[country]", country), new Parameter("profile[state]", state)});
    }

    public void updateTimezone(String timezone, String updateToken) throws NitrapiException {
        api.dataPost("user", new Parameter("update_token", updateToken), new Parameter("timezone", timezone));
    }

    public void updateDonations(boolean donations, String updateToken) throws NitrapiException {
        // String.valueOf turns the flag into the text true or false.
        api.dataPost("user", new Parameter("update_token", updateToken), new Parameter("donations", String.valueOf(donations)));
    }

    /** The payments of one month (month 1..12). */
    public AccountOverview getAccountOverview(int year, int month) throws NitrapiException {
        // Both numbers go through the int form of Parameter as query values for the month's
        // overview.
        JsonObject data = api.dataGet("user/account_overview",
                new Parameter[]{new Parameter("year", year), new Parameter("month", month)});
        // Unlike load, the key is read from the object dataGet returns, and that element becomes
        // the AccountOverview.
        return api.fromJson(data.get("account_overview"), AccountOverview.class);
    }

    public void deletePhoneNumber(String updateToken) throws NitrapiException {
        api.dataDelete("user/phone", new Parameter[]{new Parameter("update_token", updateToken)});
    }

    public void addPhoneNumber(String number, String updateToken) throws NitrapiException {
        api.dataPost("user/phone", new Parameter("number", number), new Parameter("update_token", updateToken));
    }

    public void verifyPhoneNumber(String code) throws NitrapiException {
        api.dataPost("user/phone/verify", new Parameter("code", code));
    }

    /** Exchanges the account password for a short-lived token that allows account changes. */
    public String requestUserUpdateToken(String password) throws NitrapiException {
        JsonObject data = api.dataPost("user/user_update_token", new Parameter("password", password));
        // Yields null instead of throwing when the response has no token key, so callers must
        // check before passing the result to the update methods.
        return data.has("token") ? data.get("token").getAsString() : null;
    }

    public static class Profile {
        private String name;
        private String street;
        private String postcode;
        private String city;
        private String country;
        private String state;

        public String getName() {
            return name;
        }

        public String getStreet() {
            return street;
        }

        public String getPostcode() {
            return postcode;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getState() {
            return state;
        }
    }

    public static class Phone {
        private String number;
        private Boolean verified;

        public String getNumber() {
            return number;
        }

        public Boolean isVerified() {
            return verified;
        }
    }
}
