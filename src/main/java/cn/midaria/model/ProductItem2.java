package cn.midaria.model;

/**
 * A recharge option: a ProductItem whose description is read as desc.
 */
public class ProductItem2 extends ProductItem {

    public String getDesc() {
        return getDescription();
    }
}
