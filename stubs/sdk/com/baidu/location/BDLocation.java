// Stand-in for the Baidu Location SDK's BDLocation (com.baidu.location); own code written from the app's callers.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeNetWorkLocation = 161;

    /**
     * Only code in this package, such as LocationClient.locate, fills these package-private
     * fields. The SDK's BDLocation also has public setters such as setLatitude and setLocType,
     * which this stub leaves out.
     */
    int locType;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    String coorType;
    String city;
    String street;
    String streetNumber;
    String addrStr;
    List<Poi> poiList = new ArrayList<Poi>();

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
