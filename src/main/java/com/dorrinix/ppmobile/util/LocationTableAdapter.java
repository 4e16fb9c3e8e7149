/*
 * Backs a list view of saved locations, with a case-insensitive search filter and a selection kept
 * by position. The list passed in stays whole in locationsArrayList, while mObjects holds the rows
 * currently shown. getCount, getItem and getView all read mObjects, and the filter rebuilds it
 * from the whole list. Selection changes go through mSelection, and each one calls
 * notifyDataSetChanged so the rows are redrawn.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinix.ppmobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class LocationTableAdapter extends ArrayAdapter<LocationModel> {

    public final FlagIconCache mFlagIconCache;
    public final Context context;
    public final ArrayList<LocationModel> locationsArrayList;
    public ArrayList<LocationModel> mObjects;
    public Filter mFilter;

    /**
     * Keys are positions in mObjects. Any entry for a position makes getView draw that row as
     * selected, while isPositionChecked also reads the stored Boolean.
     */
    public HashMap<Integer, Boolean> mSelection = new HashMap<>();

    public LocationTableAdapter(Context context, ArrayList<LocationModel> locationsArrayList) {
        super(context, R.layout.location_table_item, locationsArrayList);
        this.context = context;
        this.locationsArrayList = locationsArrayList;
        // A copy, so filtering can replace the shown rows without changing the caller's list.
        mObjects = new ArrayList<>(locationsArrayList);
        mFlagIconCache = new FlagIconCache(context);
    }

    public void clearSelection() {
        mSelection = new HashMap<>();
        notifyDataSetChanged();
    }

    /**
     * Returns a new list of the rows currently shown, after filtering, in display order.
     */
    public ArrayList<LocationModel> getArray(){
        ArrayList<LocationModel> locs = new ArrayList<>(getCount());
        for(int idx = 0 ; idx < getCount() ; idx++)
            locs.add(idx, getItem(idx));
        return locs;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    /**
     * Returns the key set of the current map. clearSelection and each filter pass replace the map,
     * and a set obtained earlier does not follow those changes.
     */
    public Set<Integer> getCurrentCheckedPosition() {
        return mSelection.keySet();
    }

    @Override
    public Filter getFilter(){
        if(mFilter == null){
            mFilter = new LocationFilter();
        }
        return mFilter;
    }

    @Override
    public LocationModel getItem(int position) {
        return mObjects.get(position);
    }

    /**
     * Inflates a new row on every call and fills it from mObjects at position i.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.location_table_item, viewGroup, false);

        ImageView flgView = (ImageView) rowView.findViewById(R.id.loc_table_flag);
        TextView nameView = (TextView) rowView.findViewById(R.id.loc_table_name);
        TextView locView = (TextView) rowView.findViewById(R.id.loc_table_loc);

        // Spaces in the country name become hyphens to form the flag key, so "United Kingdom" is
        // looked up as "United-Kingdom". No image is set for a row without a country.
        if(!TextUtils.isEmpty(mObjects.get(i).getCountry()))
            flgView.setImageBitmap(mFlagIconCache.getFlagIcon(
                    mObjects.get(i).getCountry().replace(" ", "-")
            ));

        nameView.setText(mObjects.get(i).getName());
        locView.setText(mObjects.get(i).getLoc());

        // A row counts as selected when its position has any entry, even one stored as false.
        rowView.setSelected(mSelection.get(i) != null);

        return rowView;
    }

    public boolean isPositionChecked(int position) {
        Boolean result = mSelection.get(position);
        return result == null ? false : result;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void removeSelection(int position) {
        mSelection.remove(position);
        notifyDataSetChanged();
    }

    public void setNewSelection(int position, boolean value) {
        mSelection.put(position, value);
        notifyDataSetChanged();
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
     */
    public class LocationFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence chars) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query gives a copy of the whole list. Otherwise a location is kept
            // when containsNoCase finds the query in its name, its country or its coordinate text.
            if(chars != null && chars.length() != 0){
                ArrayList<LocationModel> tempList = new ArrayList<>();

                for(int idx = 0 ; idx < locationsArrayList.size() ; idx++){
                    if(locationsArrayList.get(idx).containsNoCase(chars.toString())){
                        tempList.add(locationsArrayList.get(idx));
                    }
                }
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            }else{
                ArrayList<LocationModel> tempList = new ArrayList<>(locationsArrayList);
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            }
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the filtered list. Selection positions would point at other rows now, so
            // the selection is cleared.
            mObjects = (ArrayList<LocationModel>) results.values;
            mSelection = new HashMap<>();
            notifyDataSetChanged();
        }
    }

}
