package net.ralnoren.api.order;

/**
 * What a product can be ordered with at one location (GET order/pricing/{type}?location_id= -> data.prices).
 */
public class PriceList {
    private int[] rentalTimes = new int[0];
    private Dimension[] dimensions = new Dimension[0];
    private Part[] parts = new Part[0];

    public int[] getRentalTimes() {
        return rentalTimes;
    }

    public Dimension[] getDimensions() {
        return dimensions;
    }

    public Part[] getParts() {
        return parts;
    }
}
