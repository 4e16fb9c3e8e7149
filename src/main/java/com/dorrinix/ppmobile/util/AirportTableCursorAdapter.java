/*
 * Fills operator_table_item rows with airports. newView only inflates, and bindView reads the
 * current cursor row by column name. bindView sets a flag from this adapter's own FlagIconCache, a
 * bold ICAO code with the IATA code in parentheses when there is one, and the name over the
 * location. The row whose ICAO equals mCurrItem is shown selected.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinix.ppmobile.R;

/**
 * Binds airport rows: the country's flag, the ICAO code with the IATA code, the name and the place.
 * The cursor must have "Icao", "Iata", "Name", "Location" and "Country" columns.
 */
public class AirportTableCursorAdapter extends CursorAdapter {

    public final LayoutInflater mInflater;
    public String mCurrItem;
    public final FlagIconCache flagIconCache;

    public AirportTableCursorAdapter(Context context, Cursor c, int flags, String curr) {
        super(context, c, flags);
        mCurrItem = curr;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        flagIconCache = new FlagIconCache(context);
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        String icao = c.getString(c.getColumnIndex("Icao"));
        // An empty IATA code drops the parentheses, so EGLL with LHR shows EGLL (LHR) and with an
        // empty code just EGLL. A null IATA code throws at length(). Spaces in the country become
        // hyphens for the flag lookup, so "New Zealand" asks for "New-Zealand".
        String iata = c.getString(c.getColumnIndex("Iata"));

        ((ImageView) v.findViewById(R.id.op_table_flag)).setImageBitmap(
                flagIconCache.getFlagIcon(c.getString(c.getColumnIndex("Country")).replace(" ", "-")));
        ((TextView) v.findViewById(R.id.op_table_icao)).setText(Html.fromHtml(
                "<b>" + icao + "</b>" + (iata.length() > 0 ? " (" + iata + ")" : "")));
        ((TextView) v.findViewById(R.id.op_table_name)).setText(
                c.getString(c.getColumnIndex("Name")) + "\n" + c.getString(c.getColumnIndex("Location")));

        // Reset on every bind so that recycled views lose an old selection.
        v.setSelected(icao.equals(mCurrItem));
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        return mInflater.inflate(R.layout.operator_table_item, parent, false);
    }
}
