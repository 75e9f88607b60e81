/*
 * Fills list rows from LocationTO items using the layout id given to the constructor. That layout
 * must contain TextViews with the ids name, address and distance.
 */
package com.obvezo.android.coffeeshopfinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each place's name, address and distance in the given row layout.
 */
public class MyAdapter extends ArrayAdapter<LocationTO> {

    private int layout;

    public MyAdapter(Context context, ArrayList<LocationTO> data, int layout) {
        super(context, layout, data);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the ListView supplies one and inflates only when none
        // exists. attachToRoot is false because the ListView adds the returned row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        LocationTO to = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(to.getName());
        ((TextView) convertView.findViewById(R.id.address)).setText(to.getAddress());
        ((TextView) convertView.findViewById(R.id.distance)).setText(to.getStringDistance());
        return convertView;
    }
}
