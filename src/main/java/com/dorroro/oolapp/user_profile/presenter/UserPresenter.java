/*
 * Routes profile requests from the view to the user model and sends the model's answers back to
 * the attached view. The no-argument getUserProfileInfo returns stored data at once. Loading by
 * id, following and unfollowing pass this presenter as the callback and finish later through the
 * on* methods. Load results are gated by both stopOperations and the view reference, while follow
 * results are gated only by the view reference.
 */
package com.dorroro.oolapp.user_profile.presenter;

import com.dorroro.oolapp.base.FollowUserCallbacks;
import com.dorroro.oolapp.base.UnFollowUserCallbacks;
import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.user_profile.model.TheUserModel;
import com.dorroro.oolapp.user_profile.view.TheProfileView;

/**
 * A presenter class, which receives data from the model, preprocesses them, and sends them to
 * the view depending on received calls and events
 */

public class UserPresenter implements TheUserPresenter, UserPresenterCallbacks, FollowUserCallbacks, UnFollowUserCallbacks {

    private TheUserModel userModel;
    private TheProfileView userView;

    /**
     * Set on detach and cleared on attach; only the user-load callbacks check it.
     */
    private boolean stopOperations = false;

    public UserPresenter(TheUserModel userModel) {
        this.userModel = userModel;
    }

    @Override
    public void attachView(TheView view) {
        userView = (TheProfileView)view;
        stopOperations = false;
    }

    @Override
    public void detachView() {
        userView = null;
        stopOperations = true;
    }

    @Override
    public User getUserProfileInfo() {
        // Synchronous: no callback is involved, and the result does not depend on an attached
        // view.
        return userModel.loadUserDataLocally();
    }

    @Override
    public void getUserProfileInfo(int userId) {
        userModel.loadUserData(userId, this);
    }

    @Override
    public void followUser(User followed) { userModel.followUser(followed, this); }

    @Override
    public void unFollowUser(User unfollowed) { userModel.unFollowUser(unfollowed, this); }

    @Override
    public void onUserLoaded(User user) {
        if(!stopOperations && userView != null)
            userView.onUserLoaded(user);
    }

    @Override
    public void onUserLoadFailed(Throwable throwable) {
        if(!stopOperations && userView != null)
            userView.onUserLoadFailed(throwable);
    }

    @Override
    public void onFollowUserSuccess(User followee) {
        // Only the followee's id reaches the view, not the whole user.
        if(userView != null)
            userView.onFollowUserSuccess(followee.getUserId());
    }

    @Override
    public void onFollowUserFailed(Throwable throwable, User followee) {
        // The throwable is dropped; the view receives just the id whose follow failed.
        if(userView != null)
            userView.onFollowUserFailure(followee.getUserId());
    }

    @Override
    public void onUnFollowUserSuccess(User followee) {
        if(userView != null)
            userView.onUnFollowUserSuccess(followee.getUserId());
    }

    @Override
    public void onUnFollowUserFailed(Throwable throwable, User followee) {
        if(userView != null)
            userView.onUnFollowUserFailure(followee.getUserId());
    }
}
