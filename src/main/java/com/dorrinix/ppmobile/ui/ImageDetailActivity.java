package com.dorrinix.ppmobile.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.util.ImageCache;
import com.dorrinix.ppmobile.util.ImageFetcher;

public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener {
    public ImageFetcher imageFetcher;
    public ViewPager viewPager;
    public String[] imageUrls;

    /**
     * Tapping toggles low profile. The visibility listener set in onCreate then hides or shows the
     * action bar to match.
     */
    @Override
    public void onClick(View v) {
        // Toggle low profile mode
        final int vis = viewPager.getSystemUiVisibility();
        if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        // Fetch screen height and width, to use as our max size when loading images as this
        // activity runs full screen
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int height = displayMetrics.heightPixels;
        final int width = displayMetrics.widthPixels;
        // Use the longest side of the screen to resize our images
        final int longest = height > width ? height : width;
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(this, "images");
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        int max = (int) Math.ceil(0.7 * longest);
        imageFetcher = new ImageFetcher(this, longest, max);
        imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        imageFetcher.setImageFadeIn(false);
        // Set up ViewPager and backing adapter
        imageUrls = getIntent().getStringArrayExtra("extra_urls");
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls == null ? 0 : imageUrls.length);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin((int) getResources().getDimension(R.dimen.horizontal_page_margin));
        // Keeps three pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Enable some additional visibility and ActionBar features to create a more
        // immersive photo viewing experience
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Hide and show the ActionBar as the visibility changes
        viewPager.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int vis) {
                        if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
                            actionBar.hide();
                        } else {
                            actionBar.show();
                        }
                    }
                });
        // Start low profile mode and hide ActionBar
        viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        actionBar.hide();
        // Set the current item based on the extra passed in to this activity
        final int extraCurrentItem = getIntent().getIntExtra("extra_image", -1);
        if (extraCurrentItem != -1) {
            if (imageUrls != null) {
                viewPager.setCurrentItem(extraCurrentItem);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clean up the cache
        imageFetcher.closeCache();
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

    /**
     * setExitTasksEarly(true) here is paired with false in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        imageFetcher.setExitTasksEarly(false);
    }

    /**
     * FragmentStatePagerAdapter drops off-screen fragments and keeps only their saved state.
     * getItem therefore builds a fresh fragment for each position.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public final int count;

        /**
         * Creates a new ImagePagerAdapter for the given number of images
         *
         * @param fm    FragmentManager for this ImagePagerAdapter
         * @param count Amount of images
         */
        public ImagePagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            return count;
        }

        /**
         * Return the Fragment associated with a specified position.
         *
         * @param position the position of the fragment
         * @return a new fragment
         */
        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(imageUrls[position]);
        }
    }

}
