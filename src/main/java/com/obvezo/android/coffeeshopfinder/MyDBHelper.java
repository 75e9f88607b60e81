package com.obvezo.android.coffeeshopfinder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The coffee table. BaseList.loadList reads SELECT * by position, so the column order matters;
 * latitude and longitude are REAL so that the box query compares them as numbers.
 */
public class MyDBHelper extends SQLiteOpenHelper {

    public MyDBHelper(Context context) {
        super(context, "coffee.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE coffee (_id INTEGER PRIMARY KEY AUTOINCREMENT, google_id TEXT, "
                + "country_code TEXT, nm TEXT, phone TEXT, addr TEXT, latitude REAL, longitude REAL, "
                + "is_favorite INTEGER, upd_dt TEXT, category INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS coffee");
        onCreate(db);
    }
}
