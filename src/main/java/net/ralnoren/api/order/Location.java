package net.ralnoren.api.order;

/**
 * A data centre a product can be ordered in.
 */
public class Location {
    private int id;
    private String country;
    private String city;

    public int getId() {
        return id;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    @Override
    public String toString() {
        return city + " (" + country + ")";
    }
}
