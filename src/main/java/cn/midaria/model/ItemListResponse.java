/*
 * Adds only getOrderList, another name for the inherited getList, typed to charging orders.
 */
package cn.midaria.model;

import cn.midaria.model.response.PageResponse;

import java.util.List;

/**
 * A page of charging orders.
 */
public class ItemListResponse extends PageResponse<ElectricizeHistoryItem> {

    public List<ElectricizeHistoryItem> getOrderList() {
        return getList();
    }
}
