package com.obvezo.android.coffeeshopfinder;

import android.os.Bundle;

/**
 * The places marked favorite, wherever they are.
 */
public class FavoriteList extends BaseList {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshList(true, 0);
    }
}
