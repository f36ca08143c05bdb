/*
 * Reports whether a profile update succeeded or failed, and when the bio voice is ready to play.
 */
package com.dorroro.oolapp.user_profile;

import com.dorroro.oolapp.data.models.User;

public interface EditProfileModelCallbacks {

    void onUserUpdateSuccess(User user);
    void onUserUpdateFailed(User user,Throwable t);
    void onBioVoicePrepared();
}
