package cn.midaria.model.response;

/**
 * 当response不需要处理数据时,使该类
 *
 */
public class EmptyResponse extends BaseResponse {


}
