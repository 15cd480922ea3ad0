/*
 * Feeds a replaceable list of fragments to a ViewPager and makes every page rebuild whenever
 * setNewData is called.
 */
package com.cyrono.ddyou.ui.newui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments = new ArrayList<>();

    public MyFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    public void setNewData(List<Fragment> fragments) {
        if (fragments != null){
            // The caller's list is kept by reference, not copied, so a later null call clears that
            // same list.
            mFragments = fragments;
        } else {
            mFragments.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Using the fragment's hashCode as the id gives a new fragment instance a new tag, so
        // FragmentPagerAdapter creates it instead of reusing the fragment it cached for that
        // position.
        return mFragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and re-create every page on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
