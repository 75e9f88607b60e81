// Stand-in for the Google Maps Android API's Marker: only its identity is used.
package com.google.android.gms.maps.model;

public final class Marker {
}
