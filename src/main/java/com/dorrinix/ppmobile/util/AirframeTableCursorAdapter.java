/*
 * Fills each operator_table_item row from the cursor's current row. newView only inflates;
 * bindView reads every value by column name. It sets a silhouette from a SilhouetteIconCache made
 * for this adapter, a bold type code, and two lines of description. mCurrItem marks the row whose
 * Icao equals it as selected.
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
 * Binds aircraft type rows: the type's silhouette, its ICAO code, manufacturer and model, then
 * engines, species and wake category. The cursor must have the columns of AircraftTypeView.
 */
public class AirframeTableCursorAdapter extends CursorAdapter {

    public final LayoutInflater mInflater;
    public String mCurrItem;
    public final SilhouetteIconCache silhouetteIconCache;

    public AirframeTableCursorAdapter(Context context, Cursor c, int flags, String curr) {
        super(context, c, flags);
        mCurrItem = curr;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        silhouetteIconCache = new SilhouetteIconCache(context);
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        // A null Icao would throw at the equals call below.
        String icao = c.getString(c.getColumnIndex("Icao"));

        ((ImageView) v.findViewById(R.id.op_table_flag)).setImageBitmap(silhouetteIconCache.getSilhouetteIcon(icao));
        ((TextView) v.findViewById(R.id.op_table_icao)).setText(Html.fromHtml("<b>" + icao + "</b>"));
        ((TextView) v.findViewById(R.id.op_table_name)).setText(
                c.getString(c.getColumnIndex("Manufacturer")) + " " + c.getString(c.getColumnIndex("Model")) + "\n"
                        + c.getString(c.getColumnIndex("Engines")) + " " + c.getString(c.getColumnIndex("EngineType"))
                        + ", " + c.getString(c.getColumnIndex("Species"))
                        + ", " + c.getString(c.getColumnIndex("WakeTurbulence")));

        // Set on every bind, not only on the match, because a recycled view may still carry the
        // selection from an earlier row; a null mCurrItem leaves every row unselected.
        v.setSelected(icao.equals(mCurrItem));
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        return mInflater.inflate(R.layout.operator_table_item, parent, false);
    }
}
