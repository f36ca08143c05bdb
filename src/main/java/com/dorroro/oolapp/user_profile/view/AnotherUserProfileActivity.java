package com.dorroro.oolapp.user_profile.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.user_profile.presenter.UserPresenter;

/**
 * Shows another user's profile. The user id is read from the static userID, which must be set
 * before this activity starts.
 */
public class AnotherUserProfileActivity extends AppCompatActivity {
    public static int userID;
    public RelativeLayout avloading;
    public AnotherProfileFragment profileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_another_user_profile);
        avloading = (RelativeLayout) findViewById(R.id.avloading);
        // The profile's pages load this user's posts and favourites, not the signed-in user's.
        AnotherProfileFragment.isOtherUser = true;
        UserModel userModel = new UserModel();
        profileFragment = AnotherProfileFragment.getInstance(userModel, new UserPresenter(userModel), userID);
        getSupportFragmentManager().beginTransaction().add(R.id.another_profile_container, profileFragment).commit();
    }
}
