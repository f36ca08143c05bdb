package com.dorroro.oolapp.user_profile.presenter;

import com.dorroro.oolapp.base.presenter.TheRecordPresenter;
import com.dorroro.oolapp.data.models.User;

/**
 * A presenter interface, which exposes a public set of notifications about lifecycle events of
 * it's paired view. Instance of this interface is implemented by EditProfilePresenter
 */

public interface TheEditProfilePresenter extends TheRecordPresenter {

    /**
     * The implementation sends the user to the model with the two strings as the previous voice
     * and photo.
     */
    void updateUser(User user, String oldBioVoice, String oldPhoto);

}
