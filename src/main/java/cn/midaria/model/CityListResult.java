/*
 * Each city arrives as a CityItem wrapping one text name; getList returns the held list itself, or
 * null if it was never set.
 */
package cn.midaria.model;

import java.util.List;

/**
 * Service cities.
 */
public class CityListResult extends BaseResponse {
    private List<CityItem> list;

    public List<CityItem> getList() {
        return list;
    }

    public static class CityItem {
        private String city;

        public String getCity() {
            return city;
        }
    }
}
