/*
 * Builds a centre-cropped ImageView for one banner page, picking a bundled drawable by index.
 */
package com.home.softoutfit.module.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.home.softoutfit.BaseFragment;
import com.home.softoutfit.R;

/**
 * One page of the home banner: the local banner image "0" or "1".
 */
public class BannerImageFragment extends BaseFragment {
    private static final String BANNER = "banner";
    private static final int[] BANNERS = {R.mipmap.ic_banner_0, R.mipmap.ic_banner_1};

    /**
     * The argument is an index string despite the parameter name: onCreateView parses it, so only
     * "0" and "1" work, e.g. "1" shows ic_banner_1.
     */
    public static BannerImageFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(BANNER, url);
        BannerImageFragment fragment = new BannerImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Any other string fails here: a non-number throws NumberFormatException, and 2 or more
        // throws ArrayIndexOutOfBoundsException.
        imageView.setImageResource(BANNERS[Integer.parseInt(getArguments().getString(BANNER))]);
        return imageView;
    }
}
