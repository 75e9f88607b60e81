// Stand-in for the Google Maps Android API's CameraUpdate: the stand-in map has no camera.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
