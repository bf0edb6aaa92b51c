/*
 * Supplies a pager with one GoodImageFragment per URL, numbering pages by list position. The pager
 * calls getCount for the number of pages and getItem whenever it needs a page built. The state
 * adapter may destroy and later rebuild pages that scroll away.
 */
package com.home.softoutfit.module.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.home.softoutfit.module.match.GoodImageFragment;

import java.util.List;

/**
 * One page a URL, each showing its image.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    private List<String> mUrls;

    /**
     * The list is kept by reference, not copied, so the pager reflects changes only after it is
     * told its data changed.
     */
    public ImagePagerAdapter(FragmentManager fm, List<String> urls) {
        super(fm);
        mUrls = urls;
    }

    @Override
    public Fragment getItem(int position) {
        return GoodImageFragment.newInstance(mUrls.get(position));
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }
}
