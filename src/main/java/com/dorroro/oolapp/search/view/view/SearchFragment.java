/*
 * Hosts the search screen: a text box and a two-tab ViewPager holding a PeopleFragment at index 0
 * and a TagsFragment at index 1. The search button or the keyboard's search action sends the text
 * to the fragment on the current tab, or refreshes it when the text is empty. The clear button
 * empties the text and refreshes both tabs. The fragments are reached through ViewPagerAdapter,
 * whose fixed indexes depend on the order in which setupViewPager adds them.
 */
package com.dorroro.oolapp.search.view.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.oolapp.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements TheSearchView, View.OnClickListener, TextView.OnEditorActionListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    public ViewPagerAdapter adapter;
    private ProgressBar progressBar;
    EditText searchEditText;
    ImageView clearSearchBtn;
    Button goSearchBtn;
    ImageView searchBtn;

    /**
     * Page number sent with every search; it is not changed within this class, so each search asks
     * for page 1.
     */
    int pagescount = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        setupView(view);
        return view;
    }

    private void setupView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.search_progress_bar);
        viewPager = (ViewPager) view.findViewById(R.id.searchViewPager);
        // The pager must have its adapter before setupWithViewPager so the tabs can read the page
        // titles.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.searchTabs);
        tabLayout.setupWithViewPager(viewPager);

        searchEditText = (EditText) view.findViewById(R.id.edSearch);
        clearSearchBtn = (ImageView) view.findViewById(R.id.clearSearchBtn);
        goSearchBtn = (Button) view.findViewById(R.id.goSearchBtn);
        searchBtn = (ImageView) view.findViewById(R.id.searchBtn);
        clearSearchBtn.setOnClickListener(this);
        goSearchBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(this);

    }

    @Override
    public void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the tab fragments to this fragment's lifecycle instead
        // of the activity's.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new PeopleFragment(), getString(R.string.people));
        adapter.addFragment(new TagsFragment(), getString(R.string.hashtags));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showNoInternetConnection() {
        Toast.makeText(getActivity(), getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.clearSearchBtn:

                // Clearing the text and refreshing both tabs brings each back to its default list
                // instead of the last results.
                searchEditText.setText("");
                hideKeyboardFrom(getActivity(), clearSearchBtn);


                PeopleFragment peopleFragment = adapter.getPeopleFragment();
                peopleFragment.onRefresh();

                TagsFragment tagsFragment = adapter.getTagsFragment();
                tagsFragment.onRefresh();
                break;
            case R.id.goSearchBtn:
                hideKeyboardFrom(getActivity(), goSearchBtn);
                performSearch();
                break;

        }
    }

    /**
     * Hides the soft keyboard using the window token of the given view, so any attached view in
     * the window works.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Returning true marks the search action as handled; other actions return false and the
        // system handles them as usual.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
            return true;
        }
        return false;

    }


    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * After the pages are restored, the pager shows the restored fragments, so they take the
         * places of the ones added here.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * The cast relies on setupViewPager adding the PeopleFragment first.
         */
        public PeopleFragment getPeopleFragment() {

            return (PeopleFragment) mFragmentList.get(0);
        }

        public TagsFragment getTagsFragment() {

            return (TagsFragment) mFragmentList.get(1);
        }

        /**
         * Titles are kept in a list parallel to mFragmentList, so both are filled only through
         * addFragment.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    void performSearch() {
        int currentTab = viewPager.getCurrentItem();
        String searchName = searchEditText.getText().toString();

        // Tab 0 is people and any other tab is hashtags; with empty text, the tab reloads its
        // default list instead of searching.
        if (currentTab == 0) {
            PeopleFragment peopleFragment = adapter.getPeopleFragment();
            peopleFragment.hideNotFound();
            if (searchName.equals("")) peopleFragment.onRefresh();
            else peopleFragment.searchUser(searchName, pagescount);
        } else {
            TagsFragment tagsFragment = adapter.getTagsFragment();
            tagsFragment.hideNotFound();
            if (searchName.equals("")) tagsFragment.onRefresh();
            else tagsFragment.searchTag(searchName, pagescount);
        }
    }


}
