// Stand-in for the Baidu Map SDK's PoiInfo (com.baidu.mapapi.search.core); own code written from the app's callers.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String city;
    public String address;
    public LatLng location;
    public POITYPE type = POITYPE.POINT;

    public enum POITYPE {
        POINT, BUS_STATION, BUS_LINE, SUBWAY_STATION, SUBWAY_LINE
    }
}
