package com.obvezo.android.coffeeshopfinder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host would, under Robolectric: the phone's last known position (the
 * system properties lat and lng), then the two launcher entries, printing the rows each list
 * shows. The search service is the system property localsearch.url (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        setPosition(Double.parseDouble(System.getProperty("lat", "37.5663")),
                Double.parseDouble(System.getProperty("lng", "126.9779")));
        print("CoffeeList", Robolectric.buildActivity(CoffeeList.class).setup().get());
        print("FavoriteList", Robolectric.buildActivity(FavoriteList.class).setup().get());
    }

    static void setPosition(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Runs the main looper until the search's progress dialog, if one shows, is closed. */
    static <T extends BaseList> T waitForList(T list) throws InterruptedException {
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private static void print(String title, BaseList list) throws InterruptedException {
        ListAdapter rows = waitForList(list).getListAdapter();
        System.out.println(title + ": " + rows.getCount() + " rows");
        for (int i = 0; i < rows.getCount(); i++) {
            LocationTO to = (LocationTO) rows.getItem(i);
            System.out.println("  " + to.getName() + " | " + to.getAddress() + " | " + to.getStringDistance());
        }
    }
}
