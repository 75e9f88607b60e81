package com.obvezo.android.coffeeshopfinder;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The launcher: coffee shops around the phone's last known position.
 */
public class CoffeeList extends BaseList {

    /** Half the side of the search box, in km. */
    private static final float RADIUS = 3;

    public void onCreate(Bundle savedInstanceState) {
        // BaseList.onCreate reads the position from "locationSave", so it is saved first.
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            getSharedPreferences("locationSave", MODE_PRIVATE).edit()
                    .putString("lat", String.valueOf(location.getLatitude()))
                    .putString("lng", String.valueOf(location.getLongitude()))
                    .putString("countryCode", getResources().getConfiguration().locale.getCountry())
                    .commit();
        }

        super.onCreate(savedInstanceState);

        refreshList(false, RADIUS);
    }

    public String getKeyWord() {
        return "coffee";
    }
}
