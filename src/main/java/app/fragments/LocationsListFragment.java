/*
 * Lists saved locations, lets the user remove or edit them through a multi-choice action mode, and
 * starts PPActivity for a tapped one. onResume loads the list from file into a fresh
 * LocationTableAdapter and shows or hides the empty-state placeholder; onPause writes the
 * adapter's array back to file, so removals are kept only once the fragment pauses. The
 * action-mode listener copies each checked or unchecked row into the adapter's selection, and the
 * remove and edit actions read that selection back. Add and edit both go through
 * LocationsActivity.addFragment, with null or with a bundle of the location's fields.
 */
package app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.ui.LocationsActivity;
import com.dorrinix.ppmobile.ui.PPActivity;
import com.dorrinix.ppmobile.util.LocationModel;
import com.dorrinix.ppmobile.util.LocationTableAdapter;

import java.util.ArrayList;
import java.util.Set;

public class LocationsListFragment extends ListFragment implements
		AdapterView.OnItemLongClickListener {

	public ListView listView;
	public ImageView placeholderImage;
	public LinearLayout placeholderLayout;
	public TextView placeholderText;
	public Menu menu;
	/**
	 * Replaced on every resume and after each removal; onPause saves its array, so it must be set
	 * before the first pause.
	 */
	public LocationTableAdapter lta;

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.locations_table_menu, menu);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// The layout must hold the three placeholder views and a ListView with android.R.id.list,
		// which ListFragment looks up.
		View view = inflater.inflate(R.layout.airport_table_fragment, parent, false);

		placeholderLayout = (LinearLayout)view.findViewById(R.id.ll_placeholder);
		placeholderImage = (ImageView)view.findViewById(R.id.iv_placeholder);
		placeholderText = (TextView)view.findViewById(R.id.tv_placeholder);

		listView = (ListView)view.findViewById(android.R.id.list);
		// In modal mode the first checked row starts the action mode, and every later check goes
		// to the listener set below.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener () {
			@Override
			public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id) {
				listView.setItemChecked(position, true);
				return true;
			}
		});

		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener () {
			// Counts checked rows so edit can be hidden once two or more are checked; reset to
			// zero when the mode ends.
			int selectedCount = 0;

			@Override
			public boolean onActionItemClicked (ActionMode mode, MenuItem item) {
				Set<Integer> positions = lta.getCurrentCheckedPosition();
				switch (item.getItemId()) {
					case R.id.menu_item_remove:
						ArrayList<LocationModel> data = lta.getArray();
						// Walks from the end so removals never shift indexes still to be checked:
						// with rows 1 and 3 of 5 checked, removing 3 first leaves row 1 where it
						// was.
						for (int x = data.size (); --x >= 0;) {
							if (positions.contains(x)) {
								data.remove(x);
							}
						}
						// A new adapter over the trimmed list refreshes the rows; nothing reaches
						// the file until onPause.
						lta = new LocationTableAdapter(getActivity(), data);
						setListAdapter(lta);
						// With every row removed, the placeholder shows as it does on resume.
						if (data.isEmpty()) {
							placeholderImage.setImageResource(R.drawable.ic_action_place_add_indigo);
							placeholderText.setText(R.string.msg_loc_list_empty);
							placeholderLayout.setVisibility(View.VISIBLE);
						}
						mode.finish();
						return true;

					case R.id.menu_item_edit:
						if (positions.size() > 0) {
							// Edit takes the first position the set yields; the edit item is
							// hidden at two or more checks, so there is normally just one.
							LocationModel lm = lta.getItem(positions.iterator().next());

							Bundle args = new Bundle();
							args.putString("com.dorrinix.ppmobile.extra_loc_name", lm.getName());
							args.putFloat("com.dorrinix.ppmobile.extra_loc_lat", lm.getLat());
							args.putFloat("com.dorrinix.ppmobile.extra_loc_lng", lm.getLng());
							args.putFloat("com.dorrinix.ppmobile.extra_loc_zoom", lm.getZoom());
							args.putString("com.dorrinix.ppmobile.extra_loc_country", lm.getCountry());

							LocationsActivity loca = (LocationsActivity)getActivity();
							loca.addFragment(args);
						}
						mode.finish();
						return true;
				}
				return false;
			}

			@Override
			public boolean onCreateActionMode (ActionMode mode, Menu menu) {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.locations_context_menu, menu);
				// Kept so onItemCheckedStateChanged can show or hide the edit item.
				LocationsListFragment.this.menu = menu;
				return true;
			}

			@Override
			public void onItemCheckedStateChanged (ActionMode mode, int position, long id, boolean checked) {
				if (checked) {
					selectedCount++;
					lta.setNewSelection(position, true);
				} else {
					selectedCount--;
					lta.removeSelection(position);
				}
				if (menu != null) {
					MenuItem item = menu.findItem(R.id.menu_item_edit);
					if (item != null) {
						// Example: checking a second row makes the count 2 and hides edit;
						// unchecking one brings it back to 1 and shows it again.
						item.setVisible(selectedCount >= 2 ? false : true);
					}
				}
			}

			@Override
			public void onDestroyActionMode (ActionMode mode) {
				selectedCount = 0;
				// Clears the adapter's selection so the next action mode starts with nothing
				// selected.
				lta.clearSelection();
			}

			@Override
			public boolean onPrepareActionMode (ActionMode mode, Menu menu) {
				return false;
			}
		});
		return view;
	}

	@Override
	public boolean onItemLongClick (AdapterView<?> av, View v, int position, long id) {
		v.setSelected(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_item_add:
				LocationsActivity loca = (LocationsActivity)getActivity();
				// Null arguments ask for a new location instead of editing an existing one.
				loca.addFragment(null);
				return true;
			case R.id.menu_item_search:
				return true;
		}
		return false;
	}

	@Override
	public void onPause () {
		super.onPause();
		LocationModel.setLocsToFile(getActivity().getApplicationContext(), lta.getArray());
	}

	@Override
	public void onResume() {
		super.onResume();

		LocationModel.updateLegacyPrefs(getActivity().getApplicationContext());
		ArrayList<LocationModel> data = LocationModel.getLocsFromFile (getActivity().getApplicationContext());
		lta = new LocationTableAdapter(getActivity(), data);

		setListAdapter(lta);
		// The placeholder appears only when no locations were loaded.
		if (lta == null || lta.getCount() == 0) {
			placeholderImage.setImageResource(R.drawable.ic_action_place_add_indigo);
			placeholderText.setText(R.string.msg_loc_list_empty);
			placeholderLayout.setVisibility(View.VISIBLE);
		} else {
			placeholderLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		LocationModel item = lta.getItem(position);
		Activity myContext = getActivity();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(myContext.getApplicationContext ());
		SharedPreferences.Editor prefEditor = prefs.edit();

		// apply writes to disk in the background, but the new values can be read from the
		// preferences at once, before PPActivity starts.
		prefEditor.putFloat("PREF_LAT", item.getLat());
		prefEditor.putFloat("PREF_LNG", item.getLng());
		prefEditor.putFloat("PREF_ZOOM", item.getZoom());
		prefEditor.apply();

		Intent intent = new Intent(getActivity().getApplicationContext(), PPActivity.class);
		intent.putExtra("ARG_FRAGTYPE", 0);
		startActivity(intent);
	}
}
