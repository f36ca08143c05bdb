/*
 * A fragment that acts as a click listener with an empty handler and holds a login model field it
 * never uses itself.
 */
package com.dorroro.oolapp.user_profile.view;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dorroro.oolapp.authentication.model.LoginModel;

public class OOLFbFriendsFragment extends Fragment implements View.OnClickListener {
    LoginModel loginModel;

    @Override
    public void onClick(View v) {

    }
}
