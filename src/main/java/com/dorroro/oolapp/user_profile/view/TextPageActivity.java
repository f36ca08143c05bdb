package com.dorroro.oolapp.user_profile.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dorroro.oolapp.R;

/**
 * A plain page of text with a title and a back control; terms, privacy and about extend it.
 */
abstract class TextPageActivity extends AppCompatActivity {

    abstract int titleId();

    abstract int textId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(this, titleId());
        ((TextView) findViewById(R.id.page_text)).setText(textId());
    }

    /**
     * Shows the plain page layout with its title and a back control that closes the screen;
     * settings and contacts put their fragment into its page_container.
     */
    static void showPage(final AppCompatActivity activity, int titleId) {
        activity.setContentView(R.layout.activity_simple_page);
        ((TextView) activity.findViewById(R.id.page_title)).setText(titleId);
        activity.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
