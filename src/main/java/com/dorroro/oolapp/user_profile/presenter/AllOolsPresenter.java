/*
 * Requests pages of posts or favourite posts, either for the locally stored user or for another
 * user id, and forwards the model's results to the attached view. The local user is read once in
 * the constructor. Its auth token goes with every request, and this presenter is passed as the
 * model's callback. Results that arrive after detachView are dropped, and attachView turns
 * delivery back on.
 */
package com.dorroro.oolapp.user_profile.presenter;

import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.user_profile.AllOolsModelCallback;
import com.dorroro.oolapp.user_profile.model.TheAllOolsModel;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.user_profile.view.TheAllOolsView;

import java.util.List;

/**
 * A presenter class, which receives data from the model, preprocesses them, and sends them to
 * the view depending on received calls and events
 */

public class AllOolsPresenter implements TheAllOolsPresenter, AllOolsModelCallback {

    private TheAllOolsModel allOolsModel;
    private TheAllOolsView allOolsView;
    UserModel userModel;

    /**
     * Read once at construction, and every request uses its auth token, so a locally stored user
     * must exist before any load is called.
     */
    User user;

    /**
     * Set by detachView and cleared by attachView; while it is true, model callbacks reach no
     * view.
     */
    boolean stopOperations = false;

    public AllOolsPresenter(TheAllOolsModel allOolsModel) {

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

        // Only the target id changes and the token still belongs to the local user, e.g. page 2
        // for user 42 sends (token, 42, 2).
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

        if (!stopOperations && allOolsView != null)
            allOolsView.onUserPostsAvailable(posts, userId);

    }

    @Override
    public void onPostsLoadFailed(Throwable throwable) {

        // The throwable is not passed on; the view only learns that the load failed.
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

        allOolsView = (TheAllOolsView)view;
        stopOperations = false;

    }

}
