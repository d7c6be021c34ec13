/*
 * Mutable point. The empty constructor leaves every field unset, while the three-argument one
 * fills name and coordinates but leaves city null, so setCity must follow when a city is needed.
 */
package cn.midaria.model;

/**
 * A named point of a cost estimate (start, stops, end). lat and lng stay 0 until chosen.
 */
public class Location {
    private String name;
    private String city;
    /**
     * As primitives, an unchosen point reads 0,0, the same as a real point at those coordinates.
     */
    private double lat;
    private double lng;

    public Location() {
    }

    public Location(String name, double lat, double lng) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
