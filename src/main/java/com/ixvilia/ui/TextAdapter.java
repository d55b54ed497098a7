/*
 * Binds a list of strings to white, padded TextView rows. setItems swaps the whole list and tells
 * the attached view to redraw, so the same adapter can serve changing histories.
 */
package com.ixvilia.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One text row per string, as the account and phone history popups list them.
 */
public class TextAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<String> items;

    public TextAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
        // Needed after the swap: without it, the AdapterView keeps the old count and can ask for
        // positions past the end of the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Padding and colour are set again on every bind, so recycled rows look the same as new
        // ones. setPadding takes raw pixels, so the row size varies with screen density.
        row.setPadding(24, 16, 24, 16);
        row.setTextColor(Color.WHITE);
        row.setText(items.get(position));
        return row;
    }
}
