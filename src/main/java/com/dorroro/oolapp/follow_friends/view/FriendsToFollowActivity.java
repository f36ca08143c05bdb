/*
 * Hosts the friends-to-follow fragment. onCreate copies the Facebook friends list from the
 * launching intent into the fragment's arguments and passes the static newUser flag to the
 * fragment before it is shown. On a restore, the fragment manager's existing fragment is kept
 * instead. attachBaseContext wraps the context with Calligraphy so custom fonts apply. finishHim
 * is the CloseParent callback and simply closes the activity.
 */
package com.dorroro.oolapp.follow_friends.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.dorroro.oolapp.R;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FriendsToFollowActivity extends AppCompatActivity implements
        FriendsToFollowFragment.CloseParent {


    /**
     * Static, so the value in place when onCreate runs is copied into the fragment. It defaults to
     * true until other code sets it.
     */
    public static boolean newUser = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggested_friends);
        Bundle friendsToFollowFragmentBundle = new Bundle();
        ArrayList<Parcelable> facebookFriendsList =
                getIntent().getParcelableArrayListExtra(FriendsToFollowFragment.FACEBOOK_FRIENDS_LIST);
        friendsToFollowFragmentBundle.putParcelableArrayList(FriendsToFollowFragment.FACEBOOK_FRIENDS_LIST, facebookFriendsList);
        FriendsToFollowFragment friendsToFollowFragment = FriendsToFollowFragment
                .getInstance(friendsToFollowFragmentBundle);
        friendsToFollowFragment.newUser = newUser;
        // A fresh fragment is added only on first creation. Otherwise the fragment manager has
        // already re-added the old one, and adding another would stack two in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.temp_container, friendsToFollowFragment)
                    .commit();
        } else {
            // The restored fragment is kept; it gets the same newUser a new one would.
            ((FriendsToFollowFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.temp_container)).newUser = newUser;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finishHim() {
        finish();
    }
}
