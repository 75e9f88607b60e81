/*
 * Holds one place's values, built either from a coffee-table row or from a LocalSearch result, and
 * exposes them through getters. It has no setters, so a changed place needs a new object.
 * MyAdapter reads the name, address and display distance for each list row.
 */
package com.obvezo.android.coffeeshopfinder;

/**
 * One place: a row of the coffee table or a search result. distance is in km.
 */
public class LocationTO {

    private int _id;
    /**
     * Holds the cid taken from a search result's url; the coffee table stores it in the google_id
     * column.
     */
    private String google_cid;
    private String name;
    private String address;
    private String phone;
    private double latitude;
    private double longitude;
    private String countryCode;
    /**
     * Distance in km from the user's position; LocalSearch passes 0.
     */
    private float distance;
    private int category;

    public LocationTO(int _id, String google_cid, String name, String address, String phone,
                      double latitude, double longitude, String countryCode, float distance, int category) {
        this._id = _id;
        this.google_cid = google_cid;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.latitude = latitude;
        this.longitude = longitude;
        this.countryCode = countryCode;
        this.distance = distance;
        this.category = category;
    }

    public int get_id() {
        return _id;
    }

    public String getGoogle_cid() {
        return google_cid;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getCategory() {
        return category;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Uses Java's default float formatting without rounding, so 1.25f shows "1.25km", 2f shows
     * "2.0km", and a computed value may show many digits.
     */
    public String getStringDistance() {
        return distance + "km";
    }
}
