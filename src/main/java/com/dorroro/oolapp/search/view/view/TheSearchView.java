/*
 * View contract for the search screen, which sets up its tab ViewPager.
 */
package com.dorroro.oolapp.search.view.view;

import android.support.v4.view.ViewPager;

import com.dorroro.oolapp.base.view.TheView;

public interface TheSearchView extends TheView {

    void setupViewPager(ViewPager viewPager);
}
