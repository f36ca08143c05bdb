/*
 * Shows one post in a SinglePostFragment, identified by the static postId that onCreate reads.
 * Back presses pause the fragment's playback first, and activity results are forwarded to the
 * fragment's callbackManager.
 */
package com.dorroro.oolapp.user_profile.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.Post;

public class SinglePostActivity extends AppCompatActivity {
    RelativeLayout avloading ;
    public static int postId ;
    public SinglePostFragment singlePostFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_post);
        // A recreated activity keeps the fragment the system restored.
        singlePostFragment = savedInstanceState == null ? new SinglePostFragment()
                : (SinglePostFragment) getSupportFragmentManager().findFragmentById(R.id.single_post_container);
        // Runs on every create, restored or not, so the fragment always gets a new Post holding
        // only the current postId.
        singlePostFragment.currentPlayedPost = new Post();
        singlePostFragment.currentPlayedPost.setPostId(postId);
        // The fragment is added only on first creation, because on recreation the manager has
        // already restored the old one.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.single_post_container,singlePostFragment).commit();
        avloading = (RelativeLayout)findViewById(R.id.avloading);

    }

    @Override
    public void onBackPressed() {
        singlePostFragment.handlePause();
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, so the fragment's callbackManager must be set by this point.
        singlePostFragment.callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
