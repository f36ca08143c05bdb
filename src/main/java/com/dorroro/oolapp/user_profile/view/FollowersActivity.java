/*
 * Hosts a people list of followers or followed accounts for the profile passed in the intent, plus
 * a button that opens the friends-to-follow screen. The static mode, set before launch, picks the
 * title (1 gives Followers, any other value Following) and is copied into the PeopleFragment along
 * with the profile extra. As a Facebook Graph callback it hands each response to the login model,
 * which reports back through the FacebookLogCallbacks methods; of these only onFindFriendDetails
 * acts, opening the friends-to-follow screen with the friend list.
 */
package com.dorroro.oolapp.user_profile.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.authentication.FacebookLogCallbacks;
import com.dorroro.oolapp.authentication.model.LoginModel;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.facebook.FacebookFriend;
import com.dorroro.oolapp.follow_friends.view.FriendsToFollowActivity;
import com.dorroro.oolapp.search.view.view.PeopleFragment;

import java.util.ArrayList;

public class FollowersActivity extends AppCompatActivity implements GraphRequest.Callback, FacebookLogCallbacks {
    TextView toolbar_title;
    ImageView backButton , fbbtn;
    /**
     * Static, so it is shared by all instances and keeps its value for later launches until a
     * caller changes it.
     */
    public static int mode = 0;
    LoginModel loginModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);
        loginModel=new LoginModel();
        toolbar_title =findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.backButton);
        fbbtn = findViewById(R.id.fbbtn);
        if(mode ==1){
            toolbar_title.setText("Followers");
        }else{
            toolbar_title.setText("Following");
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fbbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is cleared before the screen starts, as onFindFriendDetails also
                // does.
                FriendsToFollowActivity.newUser = false;
                Intent intent = new Intent(FollowersActivity.this, FriendsToFollowActivity.class);
                startActivity(intent);
            }
        });
        Bundle bundle = new Bundle();
        // The profile extra is passed on unchanged as the fragment's argument.
        bundle.putParcelable("user_profile_information", getIntent().getParcelableExtra("user_profile_information"));
        PeopleFragment peopleFragment = new PeopleFragment();
        peopleFragment.user_followers_f = mode;
        peopleFragment.setArguments(bundle);
        // A recreated activity keeps the fragment the system restored.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.followers_container, peopleFragment).commit();
    }    @Override
    public void onCompleted(GraphResponse response) {
        // The login model gets this activity as its FacebookLogCallbacks receiver.
        loginModel.getUserFriendsWhoInstallTheApp(response, this);
    }

    @Override
    public void onFacebookLoginSuccess() {

    }

    @Override
    public void onNewUserRegistered(User user) {

    }

    @Override
    public void onLoginWithFacebookFail() {

    }

    @Override
    public void onFindFriendDetails(ArrayList<FacebookFriend> facebookFriend) {
        FriendsToFollowActivity.newUser = false;
        Intent intent = new Intent(FollowersActivity.this, FriendsToFollowActivity.class);
        intent.putParcelableArrayListExtra("facebook_friends_list" , facebookFriend);
        // CLEAR_TOP closes any activities above an existing friends-to-follow screen in the back
        // stack before this intent reaches it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onConnectionFailed() {

    }
}
