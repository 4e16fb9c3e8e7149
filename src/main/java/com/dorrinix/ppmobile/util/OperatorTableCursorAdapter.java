/*
 * Shows rows from an operator cursor, reading the columns Name, Icao and Iata, with an icon from
 * OperatorIconCache keyed by the Icao code. CursorAdapter calls newView to inflate a row and
 * bindView to fill it, and recycled rows go through bindView again. The row whose code equals
 * mCurrItem is drawn as selected, and setCurrentItem changes that item and redraws the list.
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

public class OperatorTableCursorAdapter extends CursorAdapter {

    public final LayoutInflater mInflater;
    public String mCurrItem;
    public final OperatorIconCache operatorIconCache;

    public OperatorTableCursorAdapter(Context context, Cursor c, int flags){
        // Starts with no current item, so no row is marked selected.
        this(context, c, flags, null);
    }

    public OperatorTableCursorAdapter(Context context, Cursor c, int flags, String curr) {
        super(context, c, flags);
        mCurrItem = curr;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each adapter builds its own icon cache, so cached icons are not shared between adapters.
        operatorIconCache = new OperatorIconCache(context);
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {

        TextView nameView = (TextView) v.findViewById(R.id.op_table_name);
        TextView codeView = (TextView) v.findViewById(R.id.op_table_icao);

        nameView.setText(c.getString(c.getColumnIndex("Name")));

        ImageView flgView = (ImageView) v.findViewById(R.id.op_table_flag);
        String opCode = c.getString(c.getColumnIndex("Icao"));

        flgView.setImageBitmap(operatorIconCache.getOperatorIcon(opCode));

        // The Icao code is shown in bold, followed by the Iata code in brackets when it is
        // non-empty. Otherwise non-breaking-space entities pad the text in its place.
        codeView.setText(Html.fromHtml(
                "<b>" + opCode + "</b>"
                        + (c.getString(c.getColumnIndex("Iata")).length() > 0 ?
                        " (" + c.getString(c.getColumnIndex("Iata")) + ")" :
                        "&nbsp&nbsp&nbsp&nbsp&nbsp")
        ));

        // The row is marked current when its code equals mCurrItem; a recycled row is cleared.
        v.setSelected(mCurrItem != null && mCurrItem.equals(opCode));
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        return mInflater.inflate(
                R.layout.operator_table_item,
                parent, false
        );
    }

    public void setCurrentItem(String icao){
        mCurrItem = icao;
        notifyDataSetChanged();
    }
}
