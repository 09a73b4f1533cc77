package net.ralnoren.api.services.cloudservers;

import java.util.Calendar;
import java.util.Map;

/** One usage graph of a cloud server, e.g. type "cpu": time -> value. */
public class Resource {
    private String type;
    private Map<Calendar, Float> datapoints;

    public String getType() {
        return type;
    }

    public Map<Calendar, Float> getDatapoints() {
        return datapoints;
    }
}
