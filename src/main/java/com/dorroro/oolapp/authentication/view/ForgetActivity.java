package com.dorroro.oolapp.authentication.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorroro.oolapp.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts ForgetFragment. The request goes through the presenter of loginActivity, set before this
 * activity starts, and that screen shows the result; when the process was restarted it is not set,
 * and the fragment sends the request through a presenter of its own.
 */
public class ForgetActivity extends AppCompatActivity {
    public static LoginActivity loginActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, ForgetFragment.getInstance(this)).commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
