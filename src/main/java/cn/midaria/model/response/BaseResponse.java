package cn.midaria.model.response;

import java.io.Serializable;

/**
 * 公共response类
 *
 */
public class BaseResponse extends cn.midaria.model.BaseResponse implements Serializable {

}
