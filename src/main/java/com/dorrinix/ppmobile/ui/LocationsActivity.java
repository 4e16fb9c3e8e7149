/*
 * Shows either a location list or a location editor in the locations container, chosen by an int
 * extra on the launching intent. The editor can be seeded with a position taken from that intent.
 * addFragment later swaps in a new editor with its own argument bundle.
 */
package com.dorrinix.ppmobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorrinix.ppmobile.R;
import app.fragments.LocationEditFragment;
import app.fragments.LocationsListFragment;

public class LocationsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations);
        // Only add the first fragment when not being restored from a previous state
        if (savedInstanceState == null) {
            // Create a new Fragment to be placed in the activity layout
            Intent i = getIntent();
            Fragment firstFragment;
            // A missing extra reads as 0, so any value other than 1 opens the list and only 1
            // opens the editor.
            int locType = i.getIntExtra("com.dorrinix.ppmobile.EXTRA_LOCATION_TYPE", 0);
            if (locType != 1) {
                firstFragment = new LocationsListFragment();
            } else {
                firstFragment = new LocationEditFragment();
                // The editor gets arguments only when both coordinates are present. The BUNDLE_*
                // extras are re-keyed under the fragment's extra names, and zoom falls back to 12
                // when BUNDLE_ZOOM is absent.
                if (i.hasExtra("BUNDLE_LAT") && i.hasExtra("BUNDLE_LNG")) {
                    Bundle arg = new Bundle();
                    arg.putFloat("com.dorrinix.ppmobile.extra_loc_lat", i.getFloatExtra("BUNDLE_LAT", 51.4775f));
                    arg.putFloat("com.dorrinix.ppmobile.extra_loc_lng", i.getFloatExtra("BUNDLE_LNG", -0.461389f));
                    arg.putFloat("com.dorrinix.ppmobile.extra_loc_zoom", i.getFloatExtra("BUNDLE_ZOOM", 12f));
                    firstFragment.setArguments(arg);
                }
            }

            // Add the fragment to the locations container
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.locations_container, firstFragment).commit();
        }
        // This runs whether or not state was restored, so the Up arrow also appears after
        // recreation.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows a location edit fragment in place of the current one.
     */
    public void addFragment(Bundle bundle) {
        LocationEditFragment newFragment = new LocationEditFragment();
        // Replace removes the current fragment, and because there is no addToBackStack call, Back
        // does not bring it back.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace whatever is in the locations container with this fragment
        transaction.replace(R.id.locations_container, newFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // A null bundle leaves the new editor without arguments.
        if (bundle != null) {
            newFragment.setArguments(bundle);
        }
        // Commit the transaction
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
