// Part of the Baidu SDK stand-ins (not an SDK class): the device position setting, place names
// computed from coordinates, and delivery of answers on the main looper.
package com.baidu.mapapi.utils;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public final class StandInGeo {
    /**
     * System property "lat,lng[,city]": the device position and the city it lies in; further
     * ";lat,lng,city" entries name other cities' reference points for the geocoder.
     */
    public static final String PROPERTY = "midaria.location";
    private static final String DEFAULT = "38.9140,121.6147,大连市";
    private static final double CITY_RADIUS = 50000;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private StandInGeo() {
    }

    private static String[] setting() {
        String[] parts = System.getProperty(PROPERTY, DEFAULT).split(";")[0].split(",");
        try {
            Double.parseDouble(parts[0].trim());
            Double.parseDouble(parts[1].trim());
            return parts;
        } catch (RuntimeException e) {
            return DEFAULT.split(",");
        }
    }

    public static LatLng position() {
        String[] parts = setting();
        return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }

    public static String city() {
        String[] parts = setting();
        return parts.length > 2 ? parts[2].trim() : DEFAULT.split(",")[2];
    }

    /** Whether the name is the setting's city, with or without the trailing 市. */
    public static boolean isCity(String name) {
        if (name == null) {
            return false;
        }
        String a = name.trim().replaceAll("市$", "");
        return !a.isEmpty() && a.equals(city().replaceAll("市$", ""));
    }

    /** The reference point of the named city (the setting's or a further one), else null. */
    public static LatLng cityPosition(String name) {
        if (isCity(name)) {
            return position();
        }
        String[] entries = System.getProperty(PROPERTY, DEFAULT).split(";");
        for (int i = 1; i < entries.length; i++) {
            String[] parts = entries[i].split(",");
            if (parts.length > 2 && name != null && !name.trim().isEmpty()
                    && parts[2].trim().replaceAll("市$", "").equals(name.trim().replaceAll("市$", ""))) {
                try {
                    return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** The setting's city for points within 50 km of its position, else "". */
    public static String cityAt(LatLng p) {
        return DistanceUtil.getDistance(position(), p) <= CITY_RADIUS ? city() : "";
    }

    /** Direction from the city's reference point, e.g. "东北方向". */
    public static String street(LatLng p) {
        LatLng c = position();
        if (DistanceUtil.getDistance(c, p) < 50) {
            return "中心";
        }
        double bearing = Math.toDegrees(Math.atan2((p.longitude - c.longitude) * Math.cos(Math.toRadians(c.latitude)),
                p.latitude - c.latitude));
        return DIRECTIONS[(int) Math.round((bearing + 360) % 360 / 45) % 8] + "方向";
    }

    /** Distance from the city's reference point, e.g. "1.2公里" or "350米". */
    public static String streetNumber(LatLng p) {
        double d = DistanceUtil.getDistance(position(), p);
        if (d < 50) {
            return "";
        }
        return d >= 1000 ? String.format(java.util.Locale.US, "%.1f公里", d / 1000) : Math.round(d) + "米";
    }

    public static String address(LatLng p) {
        return cityAt(p) + street(p) + streetNumber(p);
    }

    /** A point at the given bearing (degrees from north) and distance. */
    public static LatLng move(LatLng from, double bearing, double meters) {
        double r = Math.toRadians(bearing);
        double dLat = meters * Math.cos(r) / 111320;
        double dLng = meters * Math.sin(r) / (111320 * Math.cos(Math.toRadians(from.latitude)));
        return new LatLng(from.latitude + dLat, from.longitude + dLng);
    }

    /** A point 300 m to 3 km from the city's reference point, fixed by the text. */
    public static LatLng placeOf(String text) {
        int h = text.hashCode();
        return move(position(), (h & 0xffff) % 360, 300 + ((h >>> 16) % 2700));
    }

    /** Runs r on the main looper, as the SDK delivers its answers. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }
}
