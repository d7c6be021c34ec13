package cn.midaria.model;

import cn.midaria.model.response.PageResponse;

/**
 * This adds nothing of its own. It only fixes the PageResponse element type to OrderDetail3.
 */
public class DetailResponse extends PageResponse<OrderDetail3> {

}
