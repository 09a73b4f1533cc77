package net.ralnoren.api.order;

/**
 * A countable part of a product (slots, RAM, ...); steps empty = any count from minCount to maxCount.
 */
public class Part {
    private String type;
    private String name;
    private int minCount;
    private int maxCount;
    private int[] steps = new int[0];
    private String[] stepNames;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getMinCount() {
        return minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int[] getSteps() {
        return steps;
    }

    /** The label of steps[index], or null when the part has none. */
    public String getStepName(int index) {
        return stepNames != null && index < stepNames.length ? stepNames[index] : null;
    }
}
