/*
 * Supplies the terms page's title and text string resources to the shared plain text page.
 */
package com.dorroro.oolapp.user_profile.view;

import com.dorroro.oolapp.R;

public class TermsActivity extends TextPageActivity {

    @Override
    int titleId() {
        return R.string.terms_title;
    }

    @Override
    int textId() {
        return R.string.terms_text;
    }
}
