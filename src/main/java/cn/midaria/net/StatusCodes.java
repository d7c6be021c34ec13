/*
 * Holds status code constants; SUCCESS is the boxed Integer value 1.
 */
package cn.midaria.net;

/**
 * 网络状态码
 */

public class StatusCodes {
	public static final Integer SUCCESS = 1;

}
