package com.garrovik;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * A fragment pager adapter whose instantiateItem commits at once, so the fragment it returns has
 * been added (and, in a started activity, has its view) even when called from outside the pager.
 */
public abstract class SynchronizedFragmentPagerAdapter extends FragmentPagerAdapter {

    public SynchronizedFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        finishUpdate(container);
        return fragment;
    }
}
