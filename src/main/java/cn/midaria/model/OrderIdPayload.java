package cn.midaria.model;

import cn.midaria.model.response.EmptyResponse;

/**
 * Reply to a reservation. The callers read nothing from it but the status.
 */
public class OrderIdPayload extends EmptyResponse {
}
