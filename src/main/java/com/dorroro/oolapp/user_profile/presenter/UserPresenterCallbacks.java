package com.dorroro.oolapp.user_profile.presenter;

import com.dorroro.oolapp.data.models.User;

/**
 * A presenter callback interface, which is implemented by UserPresenter and used
 * as a callback to the model that provides data
 */

public interface UserPresenterCallbacks {

    /**
     * Called by the model after loadUserData. UserPresenter forwards it only while a view is
     * attached.
     */
    void onUserLoaded(User user);
    void onUserLoadFailed(Throwable throwable);

}
