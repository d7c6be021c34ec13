// Stand-in for the Baidu Map SDK's GeoCoder (com.baidu.mapapi.search.geocode); own code written from the app's callers.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.StandInGeo;

import java.util.ArrayList;

/**
 * Geocoding against the city the device setting names: a city it lists resolves to its reference
 * point, an address in the device's city to a point fixed by the text; reverse geocoding names a
 * point by its direction and distance from the device city's reference point.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (destroyed || option == null || option.city == null || option.address == null) {
            return false;
        }
        final GeoCodeResult result = new GeoCodeResult();
        String address = option.address.trim();
        LatLng city = StandInGeo.cityPosition(option.city);
        if (city != null && (address.isEmpty() || address.replaceAll("市$", "").equals(option.city.trim().replaceAll("市$", "")))) {
            result.location = city;
            result.address = option.city.trim();
        } else if (!StandInGeo.isCity(option.city)) {
            result.error = GeoCodeResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.location = StandInGeo.placeOf(address);
            result.address = address;
        }
        StandInGeo.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        LatLng p = option.location;
        result.location = p;
        result.poiList = new ArrayList<PoiInfo>();
        String city = StandInGeo.cityAt(p);
        if (city.isEmpty()) {
            result.error = ReverseGeoCodeResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
            detail.city = city;
            detail.street = StandInGeo.street(p);
            detail.streetNumber = StandInGeo.streetNumber(p);
            result.addressDetail = detail;
            result.address = StandInGeo.address(p);
        }
        StandInGeo.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
