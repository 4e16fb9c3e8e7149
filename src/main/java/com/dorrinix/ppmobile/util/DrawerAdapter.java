/*
 * Feeds DrawerModel rows to a list with two view types, so header and item views are recycled
 * separately. Headers are disabled, which keeps them from being clicked. getView returns a
 * header's view unchanged and fills an item's icon, title and counter afresh each time.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinix.ppmobile.R;

import java.util.ArrayList;

/**
 * Shows the drawer items: headers as dividers, items with icon, title and, when set, the counter.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerModel> {

    public final LayoutInflater mInflater;

    public DrawerAdapter(Context context, ArrayList<DrawerModel> items) {
        super(context, R.layout.drawer_item, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type values must stay below getViewTypeCount's 2.
        return getItem(position).isHeader ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isHeader;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DrawerModel item = getItem(position);
        if (item.isHeader) {
            // Headers carry no data, so a recycled header view is returned as it is.
            return view != null ? view : mInflater.inflate(R.layout.drawer_header, parent, false);
        }
        if (view == null) {
            view = mInflater.inflate(R.layout.drawer_item, parent, false);
        }
        ((ImageView) view.findViewById(R.id.drawer_icon)).setImageResource(item.icon);
        ((TextView) view.findViewById(R.id.drawer_title)).setText(item.title);
        TextView counterView = (TextView) view.findViewById(R.id.drawer_counter);
        counterView.setText(item.counter);
        // Hidden when null, so a recycled item view that showed a counter does not keep it.
        counterView.setVisibility(item.counter != null ? View.VISIBLE : View.GONE);
        return view;
    }
}
