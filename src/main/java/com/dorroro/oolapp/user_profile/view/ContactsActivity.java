/*
 * Shows the people found from the device's contacts on the shared plain page layout.
 */
package com.dorroro.oolapp.user_profile.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.search.view.view.PeopleFragment;

/**
 * Lists the people found from the device's contacts (PeopleFragment in its contacts mode).
 */
public class ContactsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showPage must run before the fragment transaction, because it sets the layout that holds
        // page_container.
        TextPageActivity.showPage(this, R.string.contacts_title);
        PeopleFragment peopleFragment = new PeopleFragment();
        // The mode is set on the fragment object before the transaction is committed, so it is
        // already in place when the fragment's lifecycle starts.
        peopleFragment.user_followers_f = 4;
        getSupportFragmentManager().beginTransaction().replace(R.id.page_container, peopleFragment).commit();
    }
}
