/*
 * Robolectric tests that run the app against a local HTTP search server. setUp starts the server
 * on a free port over a data file, points "localsearch.url" at it, fixes the GPS last known
 * position and opens the app's coffee database for direct checks. Most tests open the nearby list
 * through openNearby, which waits until the search dialog closes. They then check list order, menu
 * actions, started intents, stored rows and toasts. Map markers are read as child rows of the map
 * screen's view.
 */
package com.obvezo.android.coffeeshopfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import localsearch.LocalSearchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CoffeeShopFinderTest {

    /** The stand-in's coffee shops inside the 3 km box around Seoul City Hall, nearest first. */
    private static final List<String> NEARBY = Arrays.asList("Bean Bridge Coffee", "Morning Roast",
            "Cup & Saucer Coffee", "Alley Cat Coffee", "Drip House Coffee");

    private HttpServer server;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        server = LocalSearchServer.start(0, "stubs/localsearch/coffeeshops.tsv");
        System.setProperty("localsearch.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // At this position, exactly the five NEARBY shops fall inside CoffeeList's 3 km box.
        StartApp.setPosition(37.5663, 126.9779);
        // Same file name and application context as the app, so this handle sees every row the
        // activities write.
        db = new MyDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    @After
    public void tearDown() {
        server.stop(0);
        db.close();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so onCreate's search has
        // already begun when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static CoffeeList openNearby() throws InterruptedException {
        // waitForList stops after 400 rounds of 50 ms, about 20 s, even if the dialog is still
        // showing.
        return StartApp.waitForList(Robolectric.buildActivity(CoffeeList.class).setup().get());
    }

    private static List<String> names(BaseList list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            names.add(((LocationTO) list.getListAdapter().getItem(i)).getName());
        }
        return names;
    }

    private long query(String sql, String... args) {
        // longForQuery returns the first column of the first row and throws SQLiteDoneException
        // when no row matches.
        return DatabaseUtils.longForQuery(db, sql, args);
    }

    private Intent detailOf(String cid) {
        // Detail is opened with the row's _id as the int extra "id".
        return new Intent().putExtra("id", (int) query("SELECT _id FROM coffee WHERE google_id = ?", cid));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ViewGroup markers(MyMap map) {
        // The content view's first child is the MapView that MyMap set, and each of its children
        // is one marker row.
        return (ViewGroup) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void nearbyListFetchesStoresAndListsByDistanceThenUsesTheCache() throws Exception {
        CoffeeList list = openNearby();

        assertEquals(NEARBY, names(list));
        assertEquals("12 Sejong-daero, Jung-gu, Seoul", ((LocationTO) list.getListAdapter().getItem(0)).getAddress());
        // Eight distinct ids are stored although only five are listed, so results outside the box
        // are kept too.
        assertEquals(8, query("SELECT COUNT(DISTINCT google_id) FROM coffee"));
        assertEquals("37.5663", list.getSharedPreferences("locationSave", 0).getString("lat", null));

        // Reopening reuses the stored rows: only the first open showed a search dialog.
        assertEquals(NEARBY, names(openNearby()));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void menuSortsByNameAndByDistance() throws Exception {
        CoffeeList list = openNearby();

        // Menu.FIRST opens the map, FIRST + 1 sorts by name and FIRST + 2 sorts by distance.
        shadowOf(list).clickMenuItem(Menu.FIRST + 1);
        assertEquals(Arrays.asList("Alley Cat Coffee", "Bean Bridge Coffee", "Cup & Saucer Coffee",
                "Drip House Coffee", "Morning Roast"), names(list));

        shadowOf(list).clickMenuItem(Menu.FIRST + 2);
        assertEquals(NEARBY, names(list));
    }

    @Test
    public void showMapOpensMyMapWithAMarkerPerListedPlace() throws Exception {
        CoffeeList list = openNearby();

        shadowOf(list).clickMenuItem(Menu.FIRST);
        Intent intent = shadowOf(list).getNextStartedActivity();

        assertEquals(MyMap.class.getName(), intent.getComponent().getClassName());
        // Five rows, one marker for each place in the list.
        assertEquals(5, markers(start(MyMap.class, intent)).getChildCount());
    }

    @Test
    public void listRowOpensDetailWhoseButtonsCallAndMap() throws Exception {
        CoffeeList list = openNearby();
        shadowOf(list).clickMenuItem(Menu.FIRST + 1);

        // After the name sort, position 0 is Alley Cat Coffee.
        list.getListView().performItemClick(null, 0, 0);
        Detail detail = start(Detail.class, shadowOf(list).getNextStartedActivity());

        assertEquals("Alley Cat Coffee", text(detail, R.id.name));
        assertEquals("8 Insadong-gil, Jongno-gu, Seoul", text(detail, R.id.address));
        assertEquals("Phone: 02-555-0103", text(detail, R.id.phone));
        detail.findViewById(R.id.btn_phone).performClick();
        // The call button dials through a tel: URI built from the stored phone.
        assertEquals("tel:02-555-0103", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.btn_map).performClick();
        // Each marker row shows the title, a newline, then the snippet, here the address.
        assertEquals("Alley Cat Coffee\n8 Insadong-gil, Jongno-gu, Seoul",
                ((TextView) markers(start(MyMap.class, shadowOf(detail).getNextStartedActivity())).getChildAt(0)).getText().toString());
    }

    @Test
    public void detailAddsThenRemovesTheFavorite() throws Exception {
        openNearby();

        // cid 1003 has a row only because openNearby stored the search results.
        start(Detail.class, detailOf("1003")).findViewById(R.id.btn_favorite_add).performClick();
        assertEquals(1, query("SELECT is_favorite FROM coffee WHERE google_id = '1003'"));
        assertEquals("Added to my favorites", ShadowToast.getTextOfLatestToast());

        View remove = start(Detail.class, detailOf("1003")).findViewById(R.id.btn_favorite_del);
        // Once the place is a favorite, a newly opened Detail shows the remove button.
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        assertEquals(0, query("SELECT is_favorite FROM coffee WHERE google_id = '1003'"));
    }

    @Test
    public void favoriteListShowsOnlyFavoritesWhereverTheyAre() throws Exception {
        openNearby();
        // 2001 is one of the stored results outside the 3 km box, so the favorite list is not
        // limited by distance.
        db.execSQL("UPDATE coffee SET is_favorite = 1 WHERE google_id IN ('1002', '2001')");

        FavoriteList favorites = Robolectric.buildActivity(FavoriteList.class).setup().get();

        assertEquals(Arrays.asList("Morning Roast", "Fog City Coffee"), names(favorites));
    }

    @Test
    public void markerOpensChoiceInfoThatCallsOrAddsTheFavorite() throws Exception {
        CoffeeList list = openNearby();
        shadowOf(list).clickMenuItem(Menu.FIRST);
        MyMap map = start(MyMap.class, shadowOf(list).getNextStartedActivity());

        markers(map).getChildAt(0).performClick();
        Intent choice = shadowOf(map).getNextStartedActivity();
        // The first marker is the first listed place, and its cid reaches ChoiceInfo.
        assertEquals("1001", choice.getStringExtra("cid"));

        ChoiceInfo info = start(ChoiceInfo.class, choice);
        info.findViewById(R.id.choice_phone).performClick();
        assertEquals("tel:02-555-0101", shadowOf(info).getNextStartedActivity().getDataString());
        // Choosing to call also finishes ChoiceInfo.
        assertTrue(info.isFinishing());

        start(ChoiceInfo.class, choice).findViewById(R.id.choice_favorite).performClick();
        assertEquals(1, query("SELECT is_favorite FROM coffee WHERE google_id = '1001'"));
        assertEquals("Added to my favorites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPhoneHidesCallOptionsAndUnknownPlaceFailsToAdd() throws Exception {
        openNearby();

        Detail detail = start(Detail.class, detailOf("1002"));
        // Row 1002 has an empty phone, so Detail hides both the phone line and the call button.
        assertEquals(View.GONE, detail.findViewById(R.id.phone).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_phone).getVisibility());

        // cid 9999 matches no row, so adding it as a favorite shows the failure toast.
        ChoiceInfo info = start(ChoiceInfo.class, new Intent().putExtra("phone", "").putExtra("cid", "9999"));
        assertEquals(View.GONE, info.findViewById(R.id.choice_phone).getVisibility());
        info.findViewById(R.id.choice_favorite).performClick();
        assertEquals("Could not add to my favorites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapUtilWorksInKilometres() {
        assertEquals(1 / 111.32, MapUtil.getLatDiff(1), 1e-9);
        // At 60° the cosine is 0.5, so one km spans twice as many degrees of longitude as of
        // latitude.
        assertEquals(2 * MapUtil.getLatDiff(1), MapUtil.getLongDiff(60, 1), 1e-9);
        // One degree of latitude at the equator measures about 110.6 km by distanceBetween.
        assertEquals(110.6, MapUtil.getDistance(0, 0, 1, 0), 0.5);
    }

    @Test
    public void staleSearchUpdatesRowsAndKeepsTheFavoriteFlag() throws Exception {
        openNearby();
        // Same format as upd_dt. Fixed width makes string comparison chronological, which the >
        // query below relies on.
        String hourAgo = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 3600000));
        // SQLite evaluates the comparison to 1 or 0, so only 1001 stays a favorite.
        db.execSQL("UPDATE coffee SET upd_dt = ?, is_favorite = (google_id = '1001')", new Object[]{hourAgo});

        assertEquals(NEARBY, names(openNearby()));

        // The hour-old rows trigger a second search, which shows a second dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(8, query("SELECT COUNT(*) FROM coffee WHERE upd_dt > ?", hourAgo));
        // All eight rows got a newer upd_dt and the count is still eight, so rows are updated in
        // place rather than duplicated.
        assertEquals(8, query("SELECT COUNT(*) FROM coffee"));
        assertEquals(1, query("SELECT is_favorite FROM coffee WHERE google_id = '1001'"));
    }

    @Test
    public void unreachableServiceLeavesOnlyFavoritesOfTheDayOldRows() throws Exception {
        openNearby();
        // The date 2000-01-01 makes every row far older than a day. Stopping the server makes the
        // search fail.
        db.execSQL("UPDATE coffee SET upd_dt = '200001010000', is_favorite = (google_id = '2001')");
        server.stop(0);

        CoffeeList list = openNearby();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(names(list).isEmpty());
        assertEquals(1, query("SELECT COUNT(*) FROM coffee WHERE google_id = '2001'"));
        // After the failed search, only the favorite row remains.
        assertEquals(1, query("SELECT COUNT(*) FROM coffee"));
        shadowOf(list).clickMenuItem(Menu.FIRST);
        // With nothing listed, the map menu starts no activity.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void listClosedDuringASearchStillStoresItsResults() throws Exception {
        // A bare socket with backlog 1 accepts the app's connection but sends nothing until the
        // test writes, so the search is still running when the list is destroyed.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("localsearch.url", "http://127.0.0.1:" + slow.getLocalPort() + "/");
        ActivityController<CoffeeList> list = Robolectric.buildActivity(CoffeeList.class).setup();
        // accept blocks until the app's loader thread connects.
        Socket search = slow.accept();

        list.destroy();
        // An HTTP/1.0 reply without Content-Length; shutdownOutput ends the body, so the reader
        // sees end of stream. streetAddress and phoneNumbers are left out on purpose, and those
        // optional fields fall back to "".
        search.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n{\"responseData\":{\"results\":[{\"url\":\"p?cid=7\","
                + "\"titleNoFormatting\":\"Late Cafe\",\"lat\":37.5,\"lng\":127}]}}").getBytes("UTF-8"));
        search.shutdownOutput();
        // Joins every running BaseList.DataLoader so the reply has been processed before checking.
        for (Thread loader : Thread.getAllStackTraces().keySet()) {
            if (loader instanceof BaseList.DataLoader) {
                loader.join();
            }
        }
        slow.close();
        // Runs the main-thread tasks the loader posted, such as closing the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, query("SELECT COUNT(*) FROM coffee WHERE nm = 'Late Cafe'"));
    }
}
