/*
 * Shows one coffee row, chosen by the int extra id, with its name, address and optional phone,
 * plus buttons to dial, open MyMap and toggle the favorite flag. onCreate loads the row into a
 * LocationTO and sets button visibility from is_favorite. The click handlers read that LocationTO,
 * so the load must come first. The favorite buttons swap only after an update changed at least one
 * row, which keeps the screen in step with the table.
 */
package com.obvezo.android.coffeeshopfinder;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class Detail extends Activity {

    public static final String TAG = "Detail";

	private MyDBHelper dbHelper;
	SQLiteDatabase db;
	
	StringBuilder query = null;
	Cursor cursor = null;
	private LocationTO to = null;
	
	TextView nameView = null;
	TextView phoneView = null;
	TextView addressView = null;
	
	Button btnPhone = null;
	Button btnMap = null;
	Button btnFavoriteAdd = null;
	Button btnFavoriteDel = null;

	private int isFavorite = 0;
    private Locale locale;
    private String localeCountry;
    private AdView adView;
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        locale = getResources().getConfiguration().locale;
        localeCountry = locale.getCountry().toLowerCase();

        if ("kr".equals(localeCountry)) {
            setContentView(R.layout.detail_kr);
        } else {
            setContentView(R.layout.detail);
        }

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.adLayout);

        adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdSize(AdSize.BANNER);
        adLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

		Intent destIntent = this.getIntent();
		// Defaults to 0 when the extra is absent.
		int id = destIntent.getIntExtra("id", 0);

		dbHelper = new MyDBHelper(this);

		db = dbHelper.getReadableDatabase();

		query = new StringBuilder();
		query.append("SELECT _id, google_id, nm, latitude, longitude, addr, phone, country_code, category, is_favorite ")
				.append("FROM coffee WHERE _id = " + id);

		cursor = db.rawQuery(query.toString(), null);

		// Indexes follow the explicit column list above, not the table order that
		// BaseList.loadList uses: 2 is nm, 5 addr and 6 phone. Distance is passed as 0 because
		// this screen has no current location.
		while (cursor.moveToNext()) {
			to = new LocationTO(cursor.getInt(0)
					, cursor.getString(1)
					, cursor.getString(2)
					, cursor.getString(5)
					, cursor.getString(6)
					, cursor.getDouble(3)
					, cursor.getDouble(4)
					, cursor.getString(7)
					, 0
					, cursor.getInt(8)
			);
			this.isFavorite = cursor.getInt(9);
		}

		cursor.close();

		// find views ///
		nameView = (TextView) findViewById(R.id.name);
		phoneView = (TextView) findViewById(R.id.phone);
		addressView = (TextView) findViewById(R.id.address);
		
		btnPhone = (Button) findViewById(R.id.btn_phone);
		btnMap = (Button) findViewById(R.id.btn_map);
		
		btnFavoriteAdd = (Button) findViewById(R.id.btn_favorite_add);
		btnFavoriteDel = (Button) findViewById(R.id.btn_favorite_del);

		nameView.setText(to.getName());
		// The phone label and button become visible only for a non-empty phone; otherwise they
		// keep whatever visibility the layout gives them.
		if (!"".equals(to.getPhone())) {
			phoneView.setVisibility(View.VISIBLE);
			btnPhone.setVisibility(View.VISIBLE);
			phoneView.setText(getResources().getString(R.string.txt_phone_label) + " " + to.getPhone());
		}
		addressView.setText(to.getAddress());
		
		// Only the value 1 counts as a favorite; any other value shows the add button.
		if (this.isFavorite == 1) {
			btnFavoriteAdd.setVisibility(View.GONE);
			btnFavoriteDel.setVisibility(View.VISIBLE);
		} else {
			btnFavoriteAdd.setVisibility(View.VISIBLE);
			btnFavoriteDel.setVisibility(View.GONE);
		}

		btnPhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + to.getPhone())));
			}
		});

		btnMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// MyMap takes an id array, so a one-element array reuses the same extras that the
				// list screen sends.
				int[] ids = new int[1];
				ids[0] = to.get_id();
				
				String latitude = String.valueOf(to.getLatitude());
				String longitude = String.valueOf(to.getLongitude());
				
				Intent mapIntent = new Intent(Detail.this, MyMap.class);
				mapIntent.putExtra("latitude", latitude);
				mapIntent.putExtra("longitude", longitude);
				mapIntent.putExtra("ids", ids);

				startActivity(mapIntent);
			}
		});

		/////////////////////////////////////
		// START BUTTON FAVORITE_ADD CLICK //
		/////////////////////////////////////
		btnFavoriteAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Opens a writable database for each click and closes the helper afterwards.
				SQLiteDatabase db = dbHelper.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put("is_favorite", 1);

				// Matches by _id, whereas ChoiceInfo matches by google_id.
				int updRstCnt = db.update("coffee", values, "_id =" + to.get_id(), null);

				if (updRstCnt > 0) {
					Toast.makeText(Detail.this, R.string.txt_success_add_myfavorite, Toast.LENGTH_SHORT).show();
					btnFavoriteAdd.setVisibility(View.GONE);
					btnFavoriteDel.setVisibility(View.VISIBLE);
				}
				dbHelper.close();
			}
		});
		/////////////////////////////////////
		// END BUTTON FAVORITE_ADD CLICK //
		/////////////////////////////////////
		
		/////////////////////////////////////
		// START BUTTON FAVORITE_DEL CLICK //
		/////////////////////////////////////
		btnFavoriteDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				SQLiteDatabase db = dbHelper.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put("is_favorite", 0);

				// Setting the flag back to 0 makes the row subject again to the stale-row delete
				// in BaseList.countList.
				int updRstCnt = db.update("coffee", values, "_id =" + to.get_id(), null);

				if (updRstCnt > 0) {
					Toast.makeText(Detail.this, R.string.txt_success_del_myfavorite, Toast.LENGTH_SHORT).show();
					btnFavoriteDel.setVisibility(View.GONE);
					btnFavoriteAdd.setVisibility(View.VISIBLE);
				}
				dbHelper.close();
			}
		});
		/////////////////////////////////////
		// END BUTTON FAVORITE_DEL CLICK //
		/////////////////////////////////////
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
	public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
		// Both checks cover the case where onCreate stopped before the helper or database was
		// created.
		if (this.db != null) {
			this.db.close();
		}
		if (this.dbHelper != null) {
			this.dbHelper.close();
		}
		super.onDestroy();
	}

}
