package cn.midaria.util.map;

import cn.midaria.model.SiteListResponse;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图页与列表页共用的缓存：最近一次定位和最近一次加载的租赁点列表
 */
public class MapCache {

    /** 最近一次定位的位置 */
    public static LatLng cachedLocation;

    /** 最近一次加载的租赁点列表 */
    public static SiteListResponse siteResponse;
}
