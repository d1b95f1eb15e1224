/*
 * Maps pager position i straight to pages[i], so the pager's page order is the array order and
 * getCount, the array length, bounds the positions it will request.
 */
package co.mirivik.talkey;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Serves the given pages in order.
 */
public class TourPagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] mPages;

    public TourPagerAdapter(FragmentManager fm, Fragment[] pages) {
        super(fm);
        mPages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return mPages[position];
    }

    @Override
    public int getCount() {
        return mPages.length;
    }
}
