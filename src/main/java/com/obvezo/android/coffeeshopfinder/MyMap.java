/*
 * Shows a map of chosen coffee-table rows. onCreate builds a MapView in code and asks it for the
 * map. onMapReady then looks up each id from the "ids" extra, adds a titled marker per row found,
 * keeps that row's phone and google_id keyed by the marker, and centres at zoom 14. Tapping an
 * info window forwards those two values to ChoiceInfo as "phone" and "cid". The lifecycle
 * overrides pass resume, pause and destroy on to the MapView.
 */
package com.obvezo.android.coffeeshopfinder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

/**
 * A map of the rows whose _id is in the extra "ids", centred on the extras "latitude" and
 * "longitude". A tap on a marker's info window opens ChoiceInfo for that place.
 */
public class MyMap extends Activity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    private MapView mapView;
    /** phone and google_id of each marker's place. */
    private HashMap<Marker, String[]> places = new HashMap<Marker, String[]>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mapView = new MapView(this);
        setContentView(mapView);
        // The MapView receives the saved state before getMapAsync asks it for the map.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    public void onMapReady(GoogleMap map) {
        Intent intent = getIntent();
        MyDBHelper dbHelper = new MyDBHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // "ids" must be present: an absent extra gives null, and the for-each loop would throw.
        for (int id : intent.getIntArrayExtra("ids")) {
            // The column order of this SELECT fixes the indexes read below: 0 nm, 1 addr, 2 phone,
            // 3 google_id, 4 latitude, 5 longitude.
            Cursor cursor = db.rawQuery("SELECT nm, addr, phone, google_id, latitude, longitude FROM coffee WHERE _id = ?",
                    new String[]{String.valueOf(id)});
            // An id without a row adds no marker, so there can be fewer markers than ids.
            if (cursor.moveToNext()) {
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(cursor.getDouble(4), cursor.getDouble(5)))
                        .title(cursor.getString(0))
                        .snippet(cursor.getString(1)));
                // Index 0 is the phone and index 1 is the google_id, the order onInfoWindowClick
                // reads them in.
                places.put(marker, new String[]{cursor.getString(2), cursor.getString(3)});
            }
            cursor.close();
        }
        dbHelper.close();

        // The centre arrives as string extras; a missing one makes parseDouble throw
        // NullPointerException.
        LatLng center = new LatLng(Double.parseDouble(intent.getStringExtra("latitude")),
                Double.parseDouble(intent.getStringExtra("longitude")));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 14));
        map.setOnInfoWindowClickListener(this);
    }

    public void onInfoWindowClick(Marker marker) {
        String[] place = places.get(marker);
        Intent intent = new Intent(this, ChoiceInfo.class);
        intent.putExtra("phone", place[0]);
        intent.putExtra("cid", place[1]);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // Pause and destroy reach the MapView before the activity's own handling, the reverse of
        // the order used in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
