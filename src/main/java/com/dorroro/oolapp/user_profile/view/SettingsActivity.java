package com.dorroro.oolapp.user_profile.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorroro.oolapp.R;

/**
 * Hosts SettingsFragment. lastActivity is the screen settings were opened from; logging out
 * closes it together with this one.
 */
public class SettingsActivity extends AppCompatActivity implements SettingsFragment.CloseParent {
    public static Activity lastActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextPageActivity.showPage(this, R.string.settings_title);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.page_container, SettingsFragment.getInstance(new Bundle())).commit();
    }

    @Override
    public void finishHim() {
        if (lastActivity != null) {
            lastActivity.finish();
            lastActivity = null;
        }
        finish();
    }
}
