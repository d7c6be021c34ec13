package cn.midaria.model;

import cn.midaria.model.response.EmptyResponse;

/**
 * Reply of the device control calls, which carry no data.
 */
public class EmptyResult extends EmptyResponse {
}
