/*
 * Carries an image URL from newInstance to onCreate through the fragment's arguments. onCreateView
 * inflates the layout and finds its ImageView. Once the host activity exists, onActivityCreated
 * asks that activity's imageFetcher to load the URL into the view and makes the activity the
 * view's click listener. The host must be an ImageDetailActivity, or the cast there throws.
 */
package com.dorrinix.ppmobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dorrinix.ppmobile.R;

/**
 * One page of ImageDetailActivity: shows the picture at its URL through the activity's
 * ImageFetcher; a tap goes to the activity.
 */
public class ImageDetailFragment extends Fragment {

    public String imageUrl;
    public ImageView imageView;

    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("extra_image_data", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments imageUrl stays null and is still handed to loadImage.
        imageUrl = getArguments() != null ? getArguments().getString("extra_image_data") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.imageView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageDetailActivity activity = (ImageDetailActivity) getActivity();
        // onActivityCreated runs after onCreateView, so imageView is already set here.
        activity.imageFetcher.loadImage(imageUrl, imageView);
        imageView.setOnClickListener(activity);
    }
}
