/*
 * A paged response whose items are ProductItem2, adding nothing further.
 */
package cn.midaria.model.response;

import cn.midaria.model.ProductItem2;

public class UserInfoResponse extends PageResponse<ProductItem2>{

}
