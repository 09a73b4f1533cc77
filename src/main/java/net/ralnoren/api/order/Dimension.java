package net.ralnoren.api.order;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A choice of a dimension-priced product (slots, type, ...). Its values either are a list, or an object that picks
 * the list by the values chosen in the dimensions before it: {"<earlier value>": <values>, ...}.
 * A list of numbers is a simple value, a list of {key, name, description} objects a complex one.
 */
public class Dimension {
    private static final Gson GSON = new Gson();

    private String id;
    private String name;
    private JsonElement values;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The values offered after the given earlier choices (null entries are skipped dimensions),
     * or null when this dimension has nothing to offer for them.
     */
    public Object getValue(String... selected) {
        JsonElement current = values;
        for (String choice : selected) {
            if (current == null || !current.isJsonObject()) {
                break;
            }
            if (choice != null) {
                current = current.getAsJsonObject().get(choice);
            }
        }
        if (current == null || !current.isJsonArray() || current.getAsJsonArray().size() == 0) {
            return null;
        }
        JsonArray array = current.getAsJsonArray();
        if (array.get(0).isJsonPrimitive()) {
            List<Integer> simple = new ArrayList<>();
            for (JsonElement e : array) {
                simple.add(e.getAsInt());
            }
            return new SimpleDimensionValue(simple);
        }
        return new ComplexDimensionValue(GSON.fromJson(array, NameDescription[].class));
    }

    public static class SimpleDimensionValue {
        private final List<Integer> value;

        public SimpleDimensionValue(List<Integer> value) {
            this.value = value;
        }

        public Collection<Integer> getValue() {
            return value;
        }
    }

    public static class ComplexDimensionValue {
        private final NameDescription[] values;

        public ComplexDimensionValue(NameDescription[] values) {
            this.values = values;
        }

        public NameDescription[] getValues() {
            return values;
        }
    }

    public static class NameDescription {
        private String key;
        private String name;
        private String description;

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return description == null ? name : name + " - " + description;
        }
    }
}
