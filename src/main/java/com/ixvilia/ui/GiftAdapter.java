/*
 * Adapts a list of GiftItem to plain TextView rows for an AdapterView, showing each item's name
 * and nothing else.
 */
package com.ixvilia.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvilia.ui.model.GiftItem;

import java.util.ArrayList;

/**
 * One row per gift, showing its name.
 */
public class GiftAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<GiftItem> gifts;

    public GiftAdapter(Context context, ArrayList<GiftItem> gifts) {
        this.context = context;
        // Keeps a reference to the caller's list, not a copy, so edits to that list change what
        // getCount and getView report on the next refresh.
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is a TextView; any other recycled view is dropped,
        // and a new TextView is built with the stored context.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setText(gifts.get(position).name);
        return row;
    }
}
