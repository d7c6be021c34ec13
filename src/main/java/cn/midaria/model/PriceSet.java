/*
 * Read-only set of four optional schemes, each a PriceItemHolder: personal, enterprise, common and
 * favourable. priveTypeSum tells which apply, and none of its listed values names the favourable
 * scheme. Any scheme is null when it was never set.
 */
package cn.midaria.model;

/**
 * The price options of a quote. priveTypeSum says which apply: 1 personal, 2 enterprise,
 * 3 either, 4 common.
 */
public class PriceSet {
    /**
     * An int, so an unset value reads 0, which matches none of the values 1 to 4.
     */
    private int priveTypeSum;
    private PriceItemHolder personPrice;
    private PriceItemHolder enterprisePrice;
    private PriceItemHolder commonPrice;
    private PriceItemHolder favorablePrice;

    public int getPriveTypeSum() {
        return priveTypeSum;
    }

    public PriceItemHolder getPersonPrice() {
        return personPrice;
    }

    public PriceItemHolder getEnterprisePrice() {
        return enterprisePrice;
    }

    public PriceItemHolder getCommonPrice() {
        return commonPrice;
    }

    public PriceItemHolder getFavorablePrice() {
        return favorablePrice;
    }

    /**
     * One price scheme; title and describe are HTML.
     */
    public static class PriceItemHolder {
        private String id;
        private String priceName;
        private String title;
        private String describe;
        private String priceUrl;
        /**
         * Primitive flags, so an unset flag reads false.
         */
        private boolean isDisplayStatus;
        private boolean isNeedSurance;
        /**
         * Both insurance fees are text, so they must be parsed before insuranceFee and
         * maxInsuranceFee can be compared.
         */
        private String insuranceFee;
        private String maxInsuranceFee;

        public String getId() {
            return id;
        }

        public String getPriceName() {
            return priceName;
        }

        public String getTitle() {
            return title;
        }

        public String getDescribe() {
            return describe;
        }

        public String getPriceUrl() {
            return priceUrl;
        }

        public boolean getIsDisplayStatus() {
            return isDisplayStatus;
        }

        public boolean getIsNeedSurance() {
            return isNeedSurance;
        }

        public String getInsuranceFee() {
            return insuranceFee;
        }

        public String getMaxInsuranceFee() {
            return maxInsuranceFee;
        }
    }
}
