/*
 * Loads pages of a user's posts or favourite posts through the another-user model and relays the
 * outcome to an attached TheAnotherAllOolsView. Each request carries the auth token of the user
 * read from local storage in the constructor. It names either that user's id or a supplied one.
 * Callbacks test stopOperations and the view reference before forwarding, so a load that completes
 * after detachView is silently dropped.
 */
package com.dorroro.oolapp.user_profile.presenter;

import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.user_profile.AnotherAllOolsModelCallback;
import com.dorroro.oolapp.user_profile.model.TheAnotherAllOolsModel;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.user_profile.view.TheAnotherAllOolsView;

import java.util.List;

/**
 * A presenter class, which receives data from the model, preprocesses them, and sends them to
 * the view depending on received calls and events
 */

public class AnotherAllOolsPresenter implements TheAnotherAllOolsPresenter, AnotherAllOolsModelCallback {

    private TheAnotherAllOolsModel allOolsModel;
    private TheAnotherAllOolsView allOolsView;
    UserModel userModel;

    /**
     * Loaded once, so later changes to the locally stored user are not seen by this presenter.
     */
    User user;

    /**
     * True between detachView and the next attachView.
     */
    boolean stopOperations = false;

    public AnotherAllOolsPresenter(TheAnotherAllOolsModel allOolsModel) {

        this.allOolsModel = allOolsModel;

        userModel = new UserModel();
        user = userModel.loadUserDataLocally();

    }

    @Override
    public void getLocalUserOOls(int page) {

        allOolsModel.loadPosts(user.getAuthToken(), user.getUserId(), page, this);

    }

    @Override
    public void getAnotherUserOOls(int page, int another_user_id) {

        allOolsModel.loadPosts(user.getAuthToken(), another_user_id, page, this);
    }

    @Override
    public void getLocalUserFavOOls(int page) {

        allOolsModel.loadFavouritesPosts(user.getAuthToken(), user.getUserId(), page, this);

    }

    @Override
    public void getAnotherUserFavOOls(int page, int another_user_id) {

        allOolsModel.loadFavouritesPosts(user.getAuthToken(), another_user_id, page, this);

    }

    @Override
    public void onPostsLoadFinished(List<Post> posts, int userId) {

        // The list and the user id reported by the model are handed to the view unchanged.
        if (!stopOperations && allOolsView != null)
            allOolsView.onUserPostsAvailable(posts, userId);

    }

    @Override
    public void onPostsLoadFailed(Throwable throwable) {

        if (!stopOperations && allOolsView != null)
            allOolsView.onUserPostsFailed();

    }

    @Override
    public void onFavPostsLoadFinished(List<Post> posts, int userId) {

        if (!stopOperations && allOolsView != null)
            allOolsView.onUserFavPostsAvailable(posts, userId);
    }

    @Override
    public void onFavPostsLoadFailed(Throwable throwable) {

        // Only the fact of failure reaches the view; the throwable is discarded.
        if (!stopOperations && allOolsView != null)
            allOolsView.onUserFavPostsFailed();

    }

    @Override
    public void detachView() {

        allOolsView = null;
        stopOperations = true;

    }

    @Override
    public void attachView(TheView view) {

        // Throws ClassCastException if the view is not a TheAnotherAllOolsView; delivery resumes
        // for later callbacks.
        allOolsView = (TheAnotherAllOolsView)view;
        stopOperations = false;

    }

}
