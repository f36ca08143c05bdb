/*
 * Runs the app's main screen: a ViewPager of four fragments (home, search, notifications, profile)
 * driven by a five-tab TabLayout whose middle tab shows the record icon but has no page, plus a
 * record button that opens RecordOolActivity. Tab taps move the pager and swipes select the
 * matching tab, with tabs 3 and 4 mapping to pages 2 and 3. The pager, fragment list, badge layout
 * and activity instance are held in static fields. onCreate must run prepareViewPager and
 * prepareTabLayout before any badge, refresh or fragment-index call, because those calls read the
 * fields these two methods fill.
 */
package com.dorroro.oolapp.home.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.notifications.view.NotificationsFragment;
import com.dorroro.oolapp.recording.view.RecordOolActivity;
import com.dorroro.oolapp.search.view.view.PeopleFragment;
import com.dorroro.oolapp.search.view.view.SearchFragment;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.user_profile.presenter.UserPresenter;
import com.dorroro.oolapp.user_profile.view.ProfileFragment;
import com.dorroro.oolapp.util.Utility;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, ProfileFragment.CloseParent {

    public static ViewPager mainViewPager;
    /**
     * Read and cleared in onResume; when it is true and the device is online, the profile page
     * reloads its favorites.
     */
    public static boolean favchanged = false;
    /**
     * Pages in the order home 0, search 1, notifications 2, profile 3; every cast by index depends
     * on that order. The list is static and outlives one activity instance, so prepareViewPager
     * clears it before refilling.
     */
    public static List<Fragment> fragmentList = new ArrayList<>(5);
    private ImageButton recordOolButton;
    private TabLayout mainTabLayout;
    private HomePagerAdapter homePagerAdapter;
    /**
     * Custom view of tab 3 holding the notifications icon and the counter button; it is created in
     * prepareTabLayout, and every badge method reads it.
     */
    static View counterlayout;
    /**
     * Holds 0 or 1 and counts home-tab reselects; see onTabReselected.
     */
    public static int homerefreshcounter = 0;
    public static final String STARTED_FROM_NOTIFICATION = "from.notification";
    /**
     * Set by getActivityRef; increaseNotifications posts its UI work through this instance.
     */
    public static HomeActivity mActivity;
    static int notificationCounterStatic = 0;
    int notificationFlag = 0;
    /**
     * Set in onTabSelected; the home reselect logic runs only while it is true.
     */
    boolean onHomeTab = true;
    public boolean backtonotifications = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Stored first so that increaseNotifications has an instance to post to.
        getActivityRef();
        mainViewPager = findViewById(R.id.app_main_view_pager);
        mainTabLayout = findViewById(R.id.main_app_tabs);
        recordOolButton = findViewById(R.id.main_recording_ool_button);
        recordOolButton.setOnClickListener(this);
        // onPageSelected looks tabs up by index, so it needs the five tabs that prepareTabLayout
        // adds next.
        prepareViewPager();
        prepareTabLayout();
        // A limit of 4 with only four pages keeps every page in memory instead of rebuilding pages
        // as the user moves away.
        mainViewPager.setOffscreenPageLimit(4);
    }

    void getActivityRef() {
        mActivity = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called here, so onResume still reads the launching intent; a
        // notification intent delivered to the running activity is handled here instead, by
        // opening page 2.
        if (intent.getExtras() != null)
            if (intent.getExtras().getBoolean(STARTED_FROM_NOTIFICATION)) {
                mainViewPager.setCurrentItem(2);
                ((NotificationsFragment) fragmentList.get(2)).onRefresh();
            }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the pager's view id is saved; the adapter's restoreState is empty, so saved page
        // state is not restored.
        outState.putInt("viewpagerid", mainViewPager.getId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.initChangerAndNoise(this);

        Intent startIntent = getIntent();
        if (startIntent != null && startIntent.getExtras() != null)
            if (startIntent.getExtras().getBoolean(STARTED_FROM_NOTIFICATION)) {
                // The launch extra is handled once; later resumes stay on the page the user chose.
                startIntent.removeExtra(STARTED_FROM_NOTIFICATION);
                mainViewPager.setCurrentItem(2);
                // A NullPointerException from the fragment is logged and swallowed so that
                // onResume still goes on to refresh the user.
                try {
                    // backtonotifications suppresses this refresh and is then cleared.
                    if (Utility.isInternetConnected(this) && !backtonotifications)
                        ((NotificationsFragment) fragmentList.get(2)).onRefresh();
                    if (backtonotifications)
                        backtonotifications = false;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        // Offline, neither the user nor the favorites are refreshed, and favchanged stays set
        // until a later online resume.
        if (Utility.isInternetConnected(this))
            try {
                refreshUser();
                if (favchanged) {
                    ((ProfileFragment) fragmentList.get(3)).refreshFavorites();
                    favchanged = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    private void prepareViewPager() {

        HomeFragment homeFragment = new HomeFragment();
        SearchFragment searchFragment = new SearchFragment();
        NotificationsFragment notificationsFragment = new NotificationsFragment();
        // The profile page gets a fresh model and a presenter that wraps it.
        UserModel userModel = new UserModel();
        UserPresenter userPresenter = new UserPresenter(userModel);
        ProfileFragment profileFragment =
                ProfileFragment.getInstance(userModel, userPresenter, -1);


        fragmentList.clear();
        fragmentList.add(homeFragment);
        fragmentList.add(searchFragment);
        fragmentList.add(notificationsFragment);
        fragmentList.add(profileFragment);

        homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragmentList);
        mainViewPager.setAdapter(homePagerAdapter);
        mainViewPager.setOffscreenPageLimit(4);
        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tab 2 is the record button and has no page, so pages after it shift by one
                if (position > 1)
                    position++;
                // Selecting the tab runs onTabSelected, which sets the pager to the page it is
                // already showing.
                mainTabLayout.getTabAt(position).select();
                Utility.stopPlaying();
                // After the shift, 4 means the profile page; swiping onto it reloads the user and
                // the profile's child fragments, as tapping tab 4 does.
                if (position == 4) {
                    refreshUser();
                    ((ProfileFragment) fragmentList.get(3)).refreshFragments();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Both icon lists are indexed by tab position and hold five entries. Tab 2 has the record icon
     * in both lists, so it looks the same whether or not it is selected.
     */
    private void prepareTabLayout() {
        List<Integer> whiteIconList = new ArrayList<>(4);
        whiteIconList.add(R.drawable.home);
        whiteIconList.add(R.drawable.search);
        whiteIconList.add(R.drawable.record_circle_button);
        whiteIconList.add(R.drawable.notifications);
        whiteIconList.add(R.drawable.profile);
        final List<Integer> blackIconList = new ArrayList<>(4);
        blackIconList.add(R.drawable.home_active);
        blackIconList.add(R.drawable.search_active);
        blackIconList.add(R.drawable.record_circle_button);
        blackIconList.add(R.drawable.notifications_active);
        blackIconList.add(R.drawable.profile_active);

        // Tab 3 shows this inflated layout instead of a plain icon so that a counter can sit over
        // the notifications icon; the counter starts hidden.
        counterlayout = LayoutInflater.from(HomeActivity.this).inflate(R.layout.notifcounttablayout, null);
        Button counterbtn = counterlayout.findViewById(R.id.counterbtn);
        counterbtn.setVisibility(View.GONE);

        // The first tab added is selected automatically, so tab 0 starts with its active icon. The
        // listener is added after this loop, so that first selection does not run onTabSelected.
        for (int i = 0; i < 5; i++) {
            mainTabLayout.addTab(mainTabLayout.newTab());
            if (i == 0) {
                mainTabLayout.getTabAt(i).setIcon(blackIconList.get(0));
            } else if (i == 3)
                mainTabLayout.getTabAt(i).setCustomView(counterlayout);
            else
                mainTabLayout.getTabAt(i).setIcon(whiteIconList.get(i));
        }

        mainTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Utility.stopPlaying();
                tab.setIcon(blackIconList.get(tab.getPosition()));
                // Tab 2 falls to default, so tapping it only swaps its icon and leaves the pager
                // where it is.
                switch (tab.getPosition()) {
                    case 0:
                        mainViewPager.setCurrentItem(0);
                        ProfileFragment.isOtherUser = false;
                        changeNotficationicn(false);
                        onHomeTab = true;
                        break;
                    case 1:
                        mainViewPager.setCurrentItem(1);
                        ProfileFragment.isOtherUser = false;
                        changeNotficationicn(false);
                        onHomeTab = false;
                        break;
                    case 3:
                        mainViewPager.setCurrentItem(2);
                        // Opening notifications resets the badge to 0 and marks the entries seen.
                        updateNotifications(0);
                        changeNotficationicn(true);
                        NotificationsFragment notificationsFragment = (NotificationsFragment) fragmentList.get(2);
                        notificationsFragment.resetSeen();
                        onHomeTab = false;
                        break;
                    case 4:
                        changeNotficationicn(false);
                        mainViewPager.setCurrentItem(3);
                        // Scrolls the profile's shared scroll view to the top before reloading the
                        // profile.
                        ProfileFragment.mainscrollview.fullScroll(View.FOCUS_UP);
                        refreshUser();
                        ((ProfileFragment) fragmentList.get(3)).refreshFragments();
                        onHomeTab = false;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setIcon(whiteIconList.get(tab.getPosition()));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting profile reloads the current user's profile; reselecting search
                // scrolls the people list back to the top.
                if (tab.getPosition() == 4) {
                    tab.setIcon(blackIconList.get(tab.getPosition()));
                    setCurrentProfile();
                } else if (tab.getPosition() == 1) {
                    SearchFragment currentSearchFragment = (SearchFragment) fragmentList.get(1);
                    PeopleFragment currentPeopleFragment = currentSearchFragment.adapter.getPeopleFragment();
                    currentPeopleFragment.usersRecyclerView.smoothScrollToPosition(0);
                }
                if (onHomeTab) {
                    if (tab.getPosition() == 0) {
                        // First reselect scrolls to the top, the next one refreshes the feed
                        HomeFragment homeFragment = (HomeFragment) fragmentList.get(0);
                        // Example: the first reselect, with a list present, scrolls up and sets
                        // the counter to 1, and the second calls onRefresh and sets it back to 0.
                        // If the list is null, the counter stays 0. The counter is static and is
                        // not reset on a tab change, so a pending 1 makes the next home reselect
                        // refresh.
                        if (homerefreshcounter == 0) {
                            if (homeFragment.postsRecyclerView != null) {
                                homeFragment.postsRecyclerView.smoothScrollToPosition(0);
                                homerefreshcounter++;
                            }
                        } else {
                            homerefreshcounter = 0;
                            homeFragment.onRefresh();
                        }

                    }
                }

            }
        });


    }

    @Override
    public void finishHim() {
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_recording_ool_button:
                Intent recordIntent = new Intent(this, RecordOolActivity.class);
                startActivity(recordIntent);
                break;
        }
    }


    /**
     * The constructor ignores its list argument; getItem and getCount read the outer static
     * fragmentList directly.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter {

        public HomePagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * Left empty, so state from an earlier save is dropped and the pages come from
         * fragmentList as built in onCreate.
         */
        @Override
        public void restoreState(Parcelable p, ClassLoader cl) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Asks the profile page to show the current user's profile, then notifies the adapter so the
     * pager redraws; any exception is logged.
     */
    void setCurrentProfile() {
        try {
            ProfileFragment profileFragment = (ProfileFragment) fragmentList.get(3);
            profileFragment.setCurrentUserProfile();
            mainViewPager.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the badge to number, hiding it at 0 and showing it otherwise; the notifications icon is
     * active only while the pager is on page 2.
     */
    public void updateNotifications(int number) {

        //Getting the instance of Notification TextView and Changing its value
        Button textView = counterlayout.findViewById(R.id.counterbtn);

        if (mainViewPager.getCurrentItem() == 2)
            changeNotficationicn(true);
        else
            changeNotficationicn(false);

        if (number == 0) {
            // The text stays a number: increaseNotifications counts on from it.
            textView.setText(String.valueOf(number));
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(String.valueOf(number));
            textView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Callable from any thread, because the work is posted to the UI thread through mActivity,
     * which is set to this instance first if it is null. Example: badge text "3" becomes 4 and is
     * shown, then the notifications list reloads.
     */
    public void increaseNotifications() {
        if (mActivity == null)
            getActivityRef();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //Getting the instance of Notification TextView and Changing its value
                Button textView = counterlayout.findViewById(R.id.counterbtn);

                // The badge text is the count itself, which is why updateNotifications keeps it
                // numeric even while it is hidden.
                int number = Integer.parseInt(textView.getText().toString()) + 1;

                if (mainViewPager.getCurrentItem() == 2)
                    changeNotficationicn(true);
                else
                    changeNotficationicn(false);

                if (number == 0)
                    textView.setVisibility(View.GONE);
                else {
                    textView.setText(String.valueOf(number));
                    textView.setVisibility(View.VISIBLE);
                }
                ((NotificationsFragment) (fragmentList.get(2))).onRefresh();
            }

        });
    }


    /**
     * Static, and depends on counterlayout having been created by prepareTabLayout; true shows the
     * active notifications icon.
     */
    static void changeNotficationicn(boolean isactive) {
        ImageView icn = counterlayout.findViewById(R.id.icn);

        if (!isactive)
            icn.setImageResource(R.drawable.notifications);
        else
            icn.setImageResource(R.drawable.notifications_active);
    }


    /**
     * Static entry point that forwards to the profile fragment at index 3.
     */
    public static void refreshUser() {
        ProfileFragment profileFragment = (ProfileFragment) fragmentList.get(3);
        profileFragment.refreshUser();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground, as it does on every tab
        // change.
        Utility.stopPlaying();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the home fragment's callbackManager, whatever its request
        // code.
        super.onActivityResult(requestCode, resultCode, data);
        HomeFragment homeFrag = (HomeFragment) fragmentList.get(0);
        homeFrag.callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
