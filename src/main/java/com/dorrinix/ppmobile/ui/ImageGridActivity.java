/*
 * Hosts a PhotoGridFragment directly in the window's content area, and the Up item returns to the
 * parent activity.
 */
package com.dorrinix.ppmobile.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.fragments.PhotoGridFragment;

public class ImageGridActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only add the grid fragment if it is not already attached
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment under this tag,
        // so looking it up first stops a second grid from being added.
        Fragment frag = fm.findFragmentByTag("ImageGridActivity");
        if (frag == null) {
            fm.beginTransaction().add(android.R.id.content, new PhotoGridFragment(), "ImageGridActivity").commit();
        }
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
