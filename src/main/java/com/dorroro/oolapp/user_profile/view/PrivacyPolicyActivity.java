/*
 * Supplies the privacy page's title and text string resources to the shared plain text page.
 */
package com.dorroro.oolapp.user_profile.view;

import com.dorroro.oolapp.R;

public class PrivacyPolicyActivity extends TextPageActivity {

    @Override
    int titleId() {
        return R.string.privacy_title;
    }

    @Override
    int textId() {
        return R.string.privacy_text;
    }
}
