/*
 * Keeps fragments and titles in two parallel lists, filled in order by addFragments. Position n
 * maps to the nth fragment and the nth title.
 */
package com.bellara.paywell.servicedelivery.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a tabbed screen; each fragment's title becomes its tab label.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private final ArrayList<String> mTitles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Adding to both lists together keeps their indexes aligned. After the pager is showing, a new
     * page appears only after notifyDataSetChanged.
     */
    public void addFragments(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance each time. FragmentPagerAdapter asks for it only when no
        // fragment for that position exists yet.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
