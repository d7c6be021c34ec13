package cn.midaria.model.response;

import cn.midaria.model.Coupon;

/**
 * 优惠券分页数据
 *
 */
public class CouponPage extends PageResponse<Coupon>{

}
