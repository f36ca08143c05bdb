/*
 * Serves profile page fragments and their titles to a view pager, both in the order they were
 * added.
 */
package com.dorroro.oolapp.user_profile.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a profile (its posts and its favourites), each with its title.
 */
public class OolPagesAdapter extends FragmentPagerAdapter {

    /**
     * Kept parallel to titleList: addFragment appends to both, so a fragment and its title share
     * one index.
     */
    public List<Fragment> fragmentList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();

    public OolPagesAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The order of calls sets the page order.
     */
    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the added pages throws from the list.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
