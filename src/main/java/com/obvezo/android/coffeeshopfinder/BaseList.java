/*
 * Lists coffee places stored in a local SQLite table named coffee. The list is filtered either to
 * a box around a saved location or to rows flagged as favorites, and subclasses supply the search
 * keyword through getKeyWord. refreshList builds the filter, deletes stale non-favorite rows and
 * counts recent ones. When none are recent, it shows a progress dialog and starts DataLoader,
 * which fetches results through LocalSearch off the UI thread, upserts them and then messages
 * dataHandler so loadList runs again. loadList turns the filtered rows into sorted LocationTO
 * objects and fills ids, which the map menu item passes on. The database opened in onCreate must
 * exist before refreshList is called.
 */
package com.obvezo.android.coffeeshopfinder;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public abstract class BaseList extends ListActivity {

    public static final String TAG = "BaseList";

    /**
     * Sorts by the float distance, nearest first.
     */
    private static final Comparator<LocationTO> distanceComparator = new Comparator<LocationTO>() {
        public int compare(LocationTO object1, LocationTO object2) {
            return Float.compare(object1.getDistance(), object2.getDistance());
        }
    };

    /**
     * Sorts by name with the default-locale Collator, so the order follows that locale's collation
     * rules rather than raw character codes.
     */
    private static final Comparator<LocationTO> nmComparator = new Comparator<LocationTO>() {
        private final Collator collator = Collator.getInstance();

        public int compare(LocationTO object1, LocationTO object2) {
            return collator.compare(object1.getName(), object2.getName());
        }
    };

    /**
     * Holds the _id of each row from the last loadList, in cursor order rather than in sorted
     * display order; an empty array makes every options item return false.
     */
    protected int[] ids;
    private MyDBHelper dbHelper;
    SharedPreferences pref;
    protected double lat;
    protected double lng;
    protected String address;
    private String countryCode;
    private SQLiteDatabase db;
    private Cursor cursor;
    private MyAdapter adapter;
    /**
     * Written by makeWhereQuery and appended unchanged after FROM coffee in loadList, so it
     * carries its own leading space and WHERE and must be set before loadList runs.
     */
    private String whereQuery;
    private boolean isFavorite = false;
    TextView myLocation = null;
    private ProgressDialog mProgress;
    private Locale locale;
    private String localeCountry;
    private AdView adView;
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locale = getResources().getConfiguration().locale;
        // Only the locale's country "kr" picks the _kr layouts.
        localeCountry = locale.getCountry().toLowerCase();

        Log.v(TAG, "locale:" + locale);
        Log.v(TAG, "localeCountry:" + localeCountry);

        if ("kr".equals(localeCountry)) {
            setContentView(R.layout.my_list_kr);
        } else {
            setContentView(R.layout.my_list);
        }

        dbHelper = new MyDBHelper(this);
        db = dbHelper.getWritableDatabase();

        pref = getSharedPreferences("locationSave", MODE_PRIVATE);

        // Coordinates are stored as strings, and a missing key parses "0", so lat and lng fall
        // back to 0.0.
        lat = Double.parseDouble(pref.getString("lat", "0"));
        lng = Double.parseDouble(pref.getString("lng", "0"));

        Log.v(TAG, "lat:" + lat);
        Log.v(TAG, "lng:" + lng);

        // Handed to LocalSearch when fetching.
        countryCode = pref.getString("countryCode", "");

        // The banner is attached once here; onPause, onResume and onDestroy below keep it in step
        // with the activity lifecycle.
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.adLayout);

        adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdSize(AdSize.BANNER);
        adLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (mProgress != null) {
            mProgress.dismiss();
        }
        // The database opened in onCreate is closed only here; loadList and countList rely on it
        // staying open until then. A running DataLoader holds its own reference, so the database
        // closes once that loader ends.
        db.close();
        super.onDestroy();
    }

    public String getKeyWord() {
        return "";
    }

    /**
     * Runs on the thread that created the activity, so loadList and the dialog dismissal happen
     * there after DataLoader finishes, unless the activity was destroyed meanwhile. mProgress is
     * always set in refreshList before the loader starts.
     */
    Handler dataHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!db.isOpen()) {
                return;
            }

            loadList(false);

            mProgress.dismiss();
        }
    };

    /**
     * Shifts the current time by day days before formatting, and zero skips the shift. With
     * "yyyyMMddHHmm", getDate(-1, ...) gives the same clock time one day earlier as twelve digits
     * that order correctly as strings, which the upd_dt comparisons rely on.
     */
    public String getDate(int day, String pattern) {

        Calendar cal = Calendar.getInstance();

        cal.setTime(new Date());

        if (day != 0) {
            cal.add(Calendar.DAY_OF_MONTH, day);
        }

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(cal.getTime());
    }

    public void refreshList(boolean _isFavorite, float _distance) {

        this.isFavorite = _isFavorite;

        // Rows that are not favorites and were last updated at or before this one-day-old cutoff
        // are deleted in countList.
        String baseDate = getDate(-1, "yyyyMMddHHmm");

        makeWhereQuery(baseDate, _isFavorite, _distance);

        // Favorites mode never fetches; it only reads rows that are already flagged.
        if (!_isFavorite) {
            int listCount = this.countList(baseDate);
            // A fetch starts only when no row was updated within the last five minutes.
            if (listCount < 1) {

                mProgress = ProgressDialog.show(this,
                        getResources().getString(R.string.txt_webservice_localsearch),
                        getResources().getString(R.string.txt_webservice_localsearch2));

                DataLoader dl = new DataLoader(baseDate);
                // The extra reference keeps the database usable by the loader thread even if
                // onDestroy closes it first. DataLoader.run releases it after loadData.
                db.acquireReference();
                dl.start();
            }
        }

        // Shows the current rows immediately; if a fetch started, dataHandler reloads the list
        // when it completes.
        loadList(false);
    }

    /**
     * Filters by a rectangle, not a circle. MapUtil gives a latitude span for _distance and a
     * longitude span that also depends on lat, and the bounds are lat±gapLat and lng±gapLng.
     */
    private void makeWhereQuery(String _baseDate, boolean _isFavorite, float _distance) {
        StringBuilder sb = new StringBuilder();

        if (_isFavorite) {
            sb.append(" WHERE is_favorite = 1");
        } else {
            double gapLat = MapUtil.getLatDiff(_distance);
            double gapLng = MapUtil.getLongDiff(this.lat, _distance);

            sb.append(" WHERE latitude > '" + (this.lat - gapLat) + "'");
            sb.append(" AND latitude < '" + (this.lat + gapLat) + "'");
            sb.append(" AND longitude > '" + (this.lng - gapLng) + "'");
            sb.append(" AND longitude < '" + (this.lng + gapLng) + "'");
        }

        this.whereQuery = sb.toString();
    }

    /**
     * Deletes before counting, so the count sees the table after the purge; it returns 0 when the
     * cursor yields no row.
     */
    private int countList(String _baseDate) {
        int resultCnt = 0;

        // 찜목록은 제외 대상 //
        StringBuilder deleteQuery = new StringBuilder();
        deleteQuery.append("DELETE FROM coffee").append(" WHERE is_favorite < 1");
        // With a null or empty _baseDate, the delete keeps only the favorite filter, so every
        // non-favorite row is removed, and the count below then has no WHERE and counts every
        // remaining row.
        if (_baseDate != null && !"".equals(_baseDate)) {
            deleteQuery.append(" AND upd_dt <= '" + _baseDate + "'");
        }
        db.execSQL(deleteQuery.toString());

        StringBuilder squery = new StringBuilder();
        squery.append("SELECT COUNT(*) ").append("FROM coffee");

        // Five minutes before now, so only rows written in the last five minutes count.
        String baseDate = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 5 * 60 * 1000));

        if (_baseDate != null && !"".equals(_baseDate)) {
            squery.append(" WHERE upd_dt >= '" + baseDate + "'");
        }

        this.cursor = db.rawQuery(squery.toString(), null);
        if (this.cursor.moveToNext()) {
            resultCnt = this.cursor.getInt(0);
        }
        this.cursor.close();

        return resultCnt;
    }

    /**
     * Runs on the DataLoader thread. Each result is stamped with the same nowDateStr, so the
     * five-minute window in countList treats it as fresh. Each result first updates the row with
     * its google_id and is inserted only when no row matched, so an existing row keeps its
     * is_favorite and category.
     */
    private void loadData(String _baseDate) {

        LocalSearch localSearch = new LocalSearch(this.lat, this.lng, this.getKeyWord(), this.countryCode, locale.toString());
        ArrayList<LocationTO> results = localSearch.getLocalSearchResults();

        String nowDateStr = this.getDate(0, "yyyyMMddHHmm");

        Iterator<LocationTO> iter = results.iterator();
        while (iter.hasNext()) {
            LocationTO data = iter.next();

            ContentValues initialValues = new ContentValues();
            initialValues.put("google_id", data.getGoogle_cid());
            initialValues.put("country_code", "");
            initialValues.put("nm", data.getName());
            initialValues.put("phone", data.getPhone());
            initialValues.put("addr", data.getAddress());
            initialValues.put("latitude", data.getLatitude());
            initialValues.put("longitude", data.getLongitude());
            initialValues.put("upd_dt", nowDateStr);

            int updRstCnt = db.update("coffee", initialValues, "google_id = ?", new String[]{String.valueOf(data.getGoogle_cid())});

            if (updRstCnt == 0) {
                // 즐겨찾기 초기값은 0 //
                initialValues.put("is_favorite", 0);
                initialValues.put("category", data.getCategory());

                db.insert("coffee", null, initialValues);
            }
        }
    }

    /**
     * Reruns the query and builds a new adapter on every call, so switching the sort order
     * re-reads the table instead of reordering the current list.
     */
    private void loadList(boolean _isNameSort) {

        StringBuilder squery = new StringBuilder();
        squery.append("SELECT * ").append("FROM coffee").append(this.whereQuery);

        this.cursor = db.rawQuery(squery.toString(), null);

        ArrayList<LocationTO> data = new ArrayList<LocationTO>();

        int cnt = 0;
        this.ids = new int[this.cursor.getCount()];

        while (this.cursor.moveToNext()) {
            float distance = MapUtil.getDistance(this.lat, this.lng, this.cursor.getDouble(6), this.cursor.getDouble(7));
            // Keeps two decimals: 1.23456 becomes round(123.456) = 123, which is 1.23.
            distance = Math.round(distance * 100) / 100f;

            LocationTO ltTO = new LocationTO(this.cursor.getInt(0), this.cursor.getString(1), // _id, google_id
                    this.cursor.getString(3), this.cursor.getString(5), this.cursor.getString(4), // nm, addr, phone
                    this.cursor.getDouble(6), this.cursor.getDouble(7), this.cursor.getString(2), // latitude, longitude, country_code
                    distance, this.cursor.getInt(10)); // distance, category

            data.add(ltTO);
            // ids follows cursor order, so after the sort below it no longer lines up with list
            // positions.
            ids[cnt++] = this.cursor.getInt(0);
        }

        if (_isNameSort) {
            Collections.sort(data, nmComparator);
        } else {
            Collections.sort(data, distanceComparator);
        }

        adapter = new MyAdapter(this, data, R.layout.my_item);
        this.setListAdapter(adapter);

        this.cursor.close();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.txt_show_map).setIcon(R.drawable.map);
        menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, R.string.txt_sort_by_name).setIcon(R.drawable.down);
        menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, R.string.txt_sort_by_distance).setIcon(R.drawable.down);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // When the last load found no rows, every item falls through to return false.
        if (this.ids.length > 0) {
            switch (item.getItemId()) {
                case Menu.FIRST:
                    Intent intent = new Intent(this, MyMap.class);
                    // Coordinates travel as strings built by concatenation; the ids array goes
                    // along with them.
                    intent.putExtra("latitude", this.lat + "");
                    intent.putExtra("longitude", this.lng + "");
                    intent.putExtra("ids", this.ids);

                    startActivity(intent);

                    return true;

                case Menu.FIRST + 1:
                    this.loadList(true);
                    return true;

                case Menu.FIRST + 2:
                    this.loadList(false);
                    return true;
            }
        }

        return false;
    }

    /**
     * position indexes the adapter's sorted list, so the _id is read from that LocationTO rather
     * than from ids.
     */
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        Intent intent = new Intent(this, Detail.class);
        intent.putExtra("id", adapter.getItem(position).get_id());
        startActivity(intent);
    }

    /**
     * Background worker for loadData. It releases the reference taken in refreshList before
     * messaging the handler, and the handler checks db.isOpen before reloading.
     */
    class DataLoader extends Thread {
        String baseDate;

        public DataLoader(String _baseDate) {
            baseDate = _baseDate;
        }

        public void run() {

            loadData(baseDate);
            db.releaseReference();

            // The message carries no data; any message triggers the reload.
            dataHandler.sendEmptyMessage(0);
        }
    }

}
