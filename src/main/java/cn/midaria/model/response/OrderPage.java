/*
 * Page of ProductItem entries, with getProducts as another name for getList.
 */
package cn.midaria.model.response;

import cn.midaria.model.ProductItem;

import java.util.List;

/**
 * 订单分页数据
 */
public class OrderPage extends PageResponse<ProductItem> {
    public List<ProductItem> getProducts() {
        return getList();
    }

}
