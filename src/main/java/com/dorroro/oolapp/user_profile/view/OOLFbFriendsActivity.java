/*
 * Hosts a PeopleFragment for the profile passed in the intent. The static mode, which defaults to
 * 3, is copied into the fragment before it is added.
 */
package com.dorroro.oolapp.user_profile.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.search.view.view.PeopleFragment;

public class OOLFbFriendsActivity extends AppCompatActivity {
    /**
     * Static and shared by all instances; a caller may change it before launch.
     */
    public static int mode = 3;
    ImageButton back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oolfb_friends);
        back = findViewById(R.id.backButton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile_information", getIntent().getParcelableExtra("user_profile_information"));
        PeopleFragment peopleFragment = new PeopleFragment();
        peopleFragment.user_followers_f = mode;
        peopleFragment.setArguments(bundle);
        // A recreated activity keeps the fragment the system restored.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fbfriends_container, peopleFragment).commit();
    }
}
