/*
 * Queries the local search service for places matching a keyword near a position and turns the
 * JSON reply into LocationTO objects. The constructor only stores the query values. Each call to
 * getLocalSearchResults builds the request URL from them and reads the whole reply over HTTP,
 * blocking the calling thread for up to 10 s to connect and 10 s per read. It then maps each entry
 * of responseData.results to a LocationTO. Failures are logged rather than thrown.
 */
package com.obvezo.android.coffeeshopfinder;

import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Asks the local search web service for places that match the keyword near a position. The
 * service's address is the system property "localsearch.url".
 */
public class LocalSearch {

    public static final String TAG = "LocalSearch";
    private static final String DEFAULT_URL = "http://ajax.googleapis.com/ajax/services/search/local";

    /**
     * lat and lng travel together as the sll parameter, written "lat,lng". countryCode is sent as
     * gl and is also copied into every result.
     */
    private double lat;
    private double lng;
    private String keyword;
    private String countryCode;
    private String locale;

    public LocalSearch(double lat, double lng, String keyword, String countryCode, String locale) {
        this.lat = lat;
        this.lng = lng;
        this.keyword = keyword;
        this.countryCode = countryCode;
        this.locale = locale;
    }

    /**
     * One page of results, in the service's order. The list is empty when the service can't be
     * reached or answers with an error. A place without a phone number gets "".
     */
    public ArrayList<LocationTO> getLocalSearchResults() {
        ArrayList<LocationTO> results = new ArrayList<LocationTO>();
        // The base address can be overridden by the system property; the tests set it to their
        // local server. appendQueryParameter percent-encodes each value, so the position
        // 37.5663,126.9779 goes out as sll=37.5663%2C126.9779. rsz=8 asks for at most eight places
        // per call.
        String url = Uri.parse(System.getProperty("localsearch.url", DEFAULT_URL)).buildUpon()
                .appendQueryParameter("v", "1.0")
                .appendQueryParameter("q", keyword)
                .appendQueryParameter("sll", lat + "," + lng)
                .appendQueryParameter("gl", countryCode)
                .appendQueryParameter("hl", locale)
                .appendQueryParameter("rsz", "8")
                .build().toString();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For an HTTP error status, getInputStream throws an IOException, which is caught
            // below. The finally block disconnects on success and on failure alike.
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // read returns -1 at end of stream, which ends the loop; with a 4096-byte buffer
                // it never returns 0.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            // getJSONObject and getJSONArray throw JSONException when responseData or results is
            // absent, which sends control to the catch.
            JSONArray places = new JSONObject(body.toString("UTF-8"))
                    .getJSONObject("responseData").getJSONArray("results");
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                JSONArray phones = place.optJSONArray("phoneNumbers");
                // Only the first listed number is used. An absent or empty phoneNumbers array
                // gives "", and so does an entry without "number".
                String phone = phones == null || phones.length() == 0 ? "" : phones.getJSONObject(0).optString("number");
                // _id, distance and category are passed as 0. The cid is the query parameter of
                // the place's url, so ".../place?cid=1001" gives "1001", and a url without cid
                // gives null. getDouble also accepts numbers sent as JSON strings such as
                // "37.5663". A missing url, title, lat or lng throws, while a missing
                // streetAddress gives "".
                results.add(new LocationTO(0, Uri.parse(place.getString("url")).getQueryParameter("cid"),
                        place.getString("titleNoFormatting"), place.optString("streetAddress"), phone,
                        place.getDouble("lat"), place.getDouble("lng"), countryCode, 0, 0));
            }
        } catch (Exception e) {
            // Catching Exception covers timeouts, I/O errors and JSON errors alike; the full
            // request URL is logged to help trace them.
            Log.e(TAG, "local search failed: " + url, e);
        }
        return results;
    }
}
