/*
 * Hosts a PlaneInfoFragment in the content area, added once under a fixed tag, and sends the Up
 * arrow back to the parent activity.
 */
package com.dorrinix.ppmobile.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class PlaneInfoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the restored fragment is found by this tag, so only a first launch adds
        // a new one.
        Fragment frag = fm.findFragmentByTag("PlaneInfoActivity");
        if (frag == null) {
            fm.beginTransaction().add(android.R.id.content,
                    new PlaneInfoFragment(), "PlaneInfoActivity").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes to the parent activity through NavUtils, and other items fall through to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
