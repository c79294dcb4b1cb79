/*
 * Pager adapter backed by a growing list of athlete list fragments. Each addFragment call appends
 * a fragment and notifies the pager, so the page count always equals the list size. getItem
 * returns null for an index past the end instead of throwing.
 */
package com.garrovik;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

class AthleteListPagerAdapter extends SynchronizedFragmentPagerAdapter
{

    final AthleteListActivity activity;
    List<AthleteListFragment> fragments;

    public AthleteListPagerAdapter(AthleteListActivity athletelistactivity, FragmentManager fragmentmanager)
    {
        super(fragmentmanager);
        fragments = com.google.common.collect.Lists.newArrayList();
        activity = athletelistactivity;
        notifyDataSetChanged();
    }

    public void addFragment(AthleteListFragment athletelistfragment)
    {
        fragments.add(athletelistfragment);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i)
    {
        Fragment fragment;
        if(i < fragments.size())
            fragment = fragments.get(i);
        else
            fragment = null;
        return fragment;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it are not followed by
     * notifyDataSetChanged.
     */
    public List<AthleteListFragment> getFragments()
    {
        return fragments;
    }
}
