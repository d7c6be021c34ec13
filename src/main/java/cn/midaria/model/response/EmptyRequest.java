package cn.midaria.model.response;

/**
 * 当request不需要参数时,使该类
 *
 */
public class EmptyRequest extends BaseResponse {

}
