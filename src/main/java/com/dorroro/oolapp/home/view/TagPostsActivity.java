/*
 * Hosts a TagPostsFragment in its container and calls Utility.stopPlaying whenever it pauses. It
 * also passes activity results on to that fragment's Facebook callback manager. selectedTag is a
 * public static field that starts empty.
 */
package com.dorroro.oolapp.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.util.Utility;

public class TagPostsActivity extends AppCompatActivity {
    public static String selectedTag ="";
    TagPostsFragment tagPostsFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_posts);

        // After a recreation the fragment manager has restored the fragment already.
        if (savedInstanceState == null) {
            tagPostsFragment = new TagPostsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.tag_posts_container,tagPostsFragment).commit();
        } else
            tagPostsFragment = (TagPostsFragment) getSupportFragmentManager().findFragmentById(R.id.tag_posts_container);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called on every pause, so playback started from this screen is stopped when the activity
        // leaves the foreground.
        Utility.stopPlaying();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook's share result goes to the callbackManager of the fragment's cards
        tagPostsFragment.callbackManager.onActivityResult(requestCode, resultCode, data);
    }


}
