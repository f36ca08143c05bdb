/*
 * Presenter-side counterpart of the model callbacks: the update result with its user, and bio
 * voice readiness.
 */
package com.dorroro.oolapp.user_profile;

import com.dorroro.oolapp.data.models.User;

public interface EditProfilePresenterCallbacks {

    void onUserUpdatedSuccess(User user);
    void onUserUpdateFailed(User user, Throwable t);
    void onBioVoicePrepared();

}
