package net.ralnoren.api.payment;

import java.util.List;
import java.util.Map;

/**
 * A way to charge credit (GET order/payment/methods -> data.methods[]); amounts in cents.
 * countries null = every country; tariffs null = any amount between minAmount and maxAmount.
 */
public class PaymentMethod {
    private String id;
    private String name;
    private List<String> countries;
    private List<Integer> tariffs;
    private Map<String, String> banks;
    private int minAmount;
    private int maxAmount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getCountries() {
        return countries;
    }

    public List<Integer> getTariffs() {
        return tariffs;
    }

    public Map<String, String> getBanks() {
        return banks;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    @Override
    public String toString() {
        return name;
    }
}
