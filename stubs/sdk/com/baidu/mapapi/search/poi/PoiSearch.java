// Stand-in for the Baidu Map SDK's PoiSearch (com.baidu.mapapi.search.poi); own code written from the app's callers.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.StandInGeo;

import java.util.ArrayList;
import java.util.List;

/**
 * City keyword search: in the setting's city a keyword yields one page of up to five points
 * around the city's reference point, named after the keyword; anything else finds nothing.
 */
public class PoiSearch {
    private static final int MAX_POINTS = 5;
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.city == null || option.keyword == null) {
            return false;
        }
        final PoiResult result = new PoiResult();
        String keyword = option.keyword.trim();
        if (keyword.isEmpty() || option.pageNum != 0 || !StandInGeo.isCity(option.city)) {
            result.error = PoiResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            List<PoiInfo> pois = new ArrayList<PoiInfo>();
            int n = Math.min(MAX_POINTS, Math.max(1, option.pageCapacity));
            for (int i = 0; i < n; i++) {
                LatLng p = StandInGeo.placeOf(keyword + "#" + i);
                PoiInfo poi = new PoiInfo();
                poi.name = i == 0 ? keyword : keyword + "(" + (i + 1) + ")";
                poi.city = StandInGeo.city();
                poi.address = StandInGeo.address(p);
                poi.location = p;
                pois.add(poi);
            }
            result.pois = pois;
        }
        StandInGeo.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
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
