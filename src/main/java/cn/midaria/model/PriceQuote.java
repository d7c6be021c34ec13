/*
 * Read-only quote reply. getPrice gives the PriceSet of options, getIsPay wraps the
 * advance-payment flag in its own PayCheck object, and getMap carries the insurance and price-rise
 * terms, each with its message text.
 */
package cn.midaria.model;

/**
 * Rental price options of a car: the price set, whether a favourable package is offered, the
 * advance-payment flag and the insurance terms (map).
 */
public class PriceQuote extends BaseResponse {
    private PriceSet price;
    private boolean isFavorable;
    /**
     * An object, not a boolean, so reading the flag takes getIsPay().getIsPay(), and the object
     * itself can be null.
     */
    private PayCheck isPay;
    private InsuranceInfo map;

    public PriceSet getPrice() {
        return price;
    }

    public boolean getIsFavorable() {
        return isFavorable;
    }

    public PayCheck getIsPay() {
        return isPay;
    }

    public InsuranceInfo getMap() {
        return map;
    }

    public static class InsuranceInfo {
        private String disclaimerUrl;
        private boolean isInsurance;
        private String insuranceMessage;
        private boolean isRiseInPrice;
        private String riseInPriceMsg;

        public String getDisclaimerUrl() {
            return disclaimerUrl;
        }

        public boolean getIsInsurance() {
            return isInsurance;
        }

        public String getInsuranceMessage() {
            return insuranceMessage;
        }

        public boolean getIsRiseInPrice() {
            return isRiseInPrice;
        }

        public String getRiseInPriceMsg() {
            return riseInPriceMsg;
        }
    }
}
