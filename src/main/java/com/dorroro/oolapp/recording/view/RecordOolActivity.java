package com.dorroro.oolapp.recording.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorroro.oolapp.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts RecordOolFragment, where a new post is recorded, previewed and published. The changer
 * and noise rows reach the fragment through recordOolFragment.
 */
public class RecordOolActivity extends AppCompatActivity {
    public RecordOolFragment recordOolFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        recordOolFragment = new RecordOolFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, recordOolFragment).commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
