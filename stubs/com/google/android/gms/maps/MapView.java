// Stand-in for the Google Maps Android API's MapView (a renderer, not rebuilt): a plain list of
// the map's markers, one clickable row each, so that the app's map screen runs without the API.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

public class MapView extends LinearLayout {

    public MapView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(new GoogleMap(this));
    }
}
