package com.dorroro.oolapp.user_profile.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.search.view.view.PeopleFragment;

/**
 * Lists the people found from the device's contacts (PeopleFragment in its contacts mode).
 */
public class ContactsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_page);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.contacts_title);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PeopleFragment peopleFragment = new PeopleFragment();
        peopleFragment.user_followers_f = 4;
        getSupportFragmentManager().beginTransaction().replace(R.id.page_container, peopleFragment).commit();
    }
}
