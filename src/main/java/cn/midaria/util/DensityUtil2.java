package cn.midaria.util;

/**
 * 与 DensityUtil 相同（dp 转 px）
 */
public class DensityUtil2 extends DensityUtil {
}
