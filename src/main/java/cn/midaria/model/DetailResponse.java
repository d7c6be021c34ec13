/*
 * A paged list of OrderDetail3 items. getOrders and hasMore return the inherited getList and
 * hasNextPage under clearer names.
 */
package cn.midaria.model;

import cn.midaria.model.response.PageResponse;

import java.util.List;

public class DetailResponse extends PageResponse<OrderDetail3> {
    public List<OrderDetail3> getOrders() {
        return getList();
    }

    public boolean hasMore() {
        return hasNextPage();
    }

}
