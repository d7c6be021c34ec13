package cn.midaria.model;

import cn.midaria.model.response.PriceResponse;

/**
 * Cost estimate: the price breakdown of PriceResponse, read through getData.
 */
public class PriceResult extends PriceResponse {

    public PriceDetail getData() {
        return getDetail();
    }
}
