/*
 * Holds the payments of one month, read through plain getters. Gson fills the private fields from
 * the response, and the nested enum maps the JSON strings increase and decrease to constants
 * through @SerializedName. Each Payment is a flat value holder with boxed numbers.
 */
package net.ralnoren.api.customer;

import com.google.gson.annotations.SerializedName;

import java.util.GregorianCalendar;

/**
 * The payments of one month (GET user/account_overview?year=&month= -> data.account_overview); amounts in cents.
 */
public class AccountOverview {
    /**
     * Nothing in this class initialises the array, so it stays null unless deserialization sets
     * it; callers iterating it must check for null.
     */
    private Payment[] payments;

    public Payment[] getPayments() {
        return payments;
    }

    public enum IncOrDec {
        @SerializedName("increase") INCREASE("increase"),
        @SerializedName("decrease") DECREASE("decrease");

        private final String value;

        IncOrDec(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Payment {
        private String method;
        private String lastStatus;
        private Integer serviceId;
        private Integer switchedServiceId;
        private IncOrDec incOrDec;
        private GregorianCalendar date;
        /**
         * Boxed like the other numbers, so an absent field reads as null rather than 0, and
         * unboxing it without a check can throw.
         */
        private Integer amount;
        private String currency;
        private Integer duration;

        public String getMethod() {
            return method;
        }

        public String getLastStatus() {
            return lastStatus;
        }

        public Integer getServiceId() {
            return serviceId;
        }

        public Integer getSwitchedServiceId() {
            return switchedServiceId;
        }

        public IncOrDec getIncOrDec() {
            return incOrDec;
        }

        public GregorianCalendar getDate() {
            return date;
        }

        public Integer getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public Integer getDuration() {
            return duration;
        }
    }
}
