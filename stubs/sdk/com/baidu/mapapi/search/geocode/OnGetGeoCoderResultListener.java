// Stand-in for the Baidu Map SDK's OnGetGeoCoderResultListener (com.baidu.mapapi.search.geocode); own code written from the app's callers.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
