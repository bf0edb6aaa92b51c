/*
 * Shows one pager image. newInstance stores the URL in the arguments bundle and onCreate reads it
 * back. onViewCreated finds the ImageView, and onActivityCreated then has Picasso load the URL
 * into it; this order makes sure the view exists before loading starts.
 */
package com.home.softoutfit.module.match;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.home.softoutfit.BaseFragment;
import com.home.softoutfit.R;
import com.squareup.picasso.Picasso;

public class GoodImageFragment extends BaseFragment {

    private static final String GOOD_IMAGE_URL = "good_image_url";

    private String mGoodImageUrl;

    private ImageView mIvGood;

    /**
     * Keeps the URL in the arguments rather than in a field, so it survives when the system
     * recreates the fragment through the empty constructor.
     */
    public static GoodImageFragment newInstance(String url) {

        Bundle args = new Bundle();
        args.putString(GOOD_IMAGE_URL, url);
        GoodImageFragment fragment = new GoodImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public GoodImageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoodImageUrl = getArguments().getString(GOOD_IMAGE_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
        savedInstanceState) {

        return inflater.inflate(R.layout.fragment_good_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIvGood = (ImageView) view.findViewById(R.id.iv_goodImage);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so mIvGood is already set.
        Picasso.with(getActivity()).load(mGoodImageUrl).into(mIvGood);
    }
}
