package net.ralnoren.api.services;

import java.util.Map;

/** A way to pay an automatic extension; the method named "NONE" switches it off. */
public class AutoExtendMethod {
    private String id;
    private String name;
    private String description;
    private boolean active;
    private Map<Integer, Integer> rentalTimes;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return active;
    }

    /** Rental time in hours -> price. */
    public Map<Integer, Integer> getRentalTimes() {
        return rentalTimes;
    }

    @Override
    public String toString() {
        return description != null ? description : name;
    }
}
