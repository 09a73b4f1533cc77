package net.ralnoren.api.payment;

/**
 * A country one can pay from (GET order/payment/countries -> data.countries[]).
 */
public class Country {
    private String isoCode;
    private String name;

    public String getIsoCode() {
        return isoCode;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
