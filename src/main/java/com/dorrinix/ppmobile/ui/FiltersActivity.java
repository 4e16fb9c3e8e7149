package com.dorrinix.ppmobile.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.dorrinix.ppmobile.R;
import app.fragments.FilterFragment;

public class FiltersActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        // Assumes the theme provides a support action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // If the layout has the fragment container and we're being restored from a previous state,
        // we don't need to do anything
        if (findViewById(R.id.locations_container) != null && savedInstanceState != null) {
            // On restore the fragment manager re-adds the saved FilterFragment. Adding another
            // here would stack a duplicate.
            return;
        }
        // Create a new Fragment to be placed in the activity layout
        FilterFragment firstFragment = new FilterFragment();
        // In case this activity was started with special instructions from an Intent,
        // pass the Intent's extras to the fragment as arguments
        firstFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.locations_container, firstFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
