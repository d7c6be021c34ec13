package cn.midaria.model.response;

import cn.midaria.model.ProductItem;

/**
 * 订单分页数据
 */
public class OrderPage extends PageResponse<ProductItem> {

}
