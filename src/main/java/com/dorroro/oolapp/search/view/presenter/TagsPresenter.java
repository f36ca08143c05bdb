/*
 * Mediates between a tags view and the tags model. getTags and searchTags read the locally stored
 * user for the token and id, show the loading indicator, and pass the presenter itself as the
 * model's callback. Results come back through onTagsLoaded, onTagsSearchLoaded and onTagsFailed,
 * which hide the indicator and forward lists or failures to the view. The view must be attached
 * before any request, since the request methods call it without a null check.
 */
package com.dorroro.oolapp.search.view.presenter;

import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.search.view.model.TagsModelCallbacks;
import com.dorroro.oolapp.search.view.model.TheTagsModel;
import com.dorroro.oolapp.search.view.view.TheTagsView;
import com.dorroro.oolapp.user_profile.model.TheUserModel;

import java.util.List;

public class TagsPresenter implements TheTagsPresenter, TagsModelCallbacks {

    private TagsPresenterCallbacks presenterCallbacks;
    private TheUserModel userModel;
    private TheTagsView tagsView;
    private TheTagsModel tagsModel;

    public TagsPresenter(TheTagsModel tagsModel, TheUserModel userModel){
        this.tagsModel = tagsModel;
        this.userModel  = userModel;

    }

    @Override
    public void attachView(TheView theView) {
        // Throws ClassCastException if the attached view does not implement TheTagsView.
        tagsView = (TheTagsView)theView;
    }

    @Override
    public void detachView() {
        // After detach, the result handlers skip the view, because they check for null.
        tagsView = null;
        presenterCallbacks = null;
    }

    @Override
    public void start() {
        // Loads page 1, so the loading indicator is shown.
        getTags(1);
    }

    public TagsPresenterCallbacks getPresenterCallbacks() {
        return presenterCallbacks;
    }

    public void setPresenterCallbacks(TagsPresenterCallbacks presenterCallbacks) {
        this.presenterCallbacks = presenterCallbacks;
    }

    @Override
    public void getTags(int page) {
        // Only page 1 shows the indicator; the result handlers hide it on every response.
        if(page ==1)
            tagsView.showLoading();
        // The stored user supplies both the token and the id sent with the request.
        User user = userModel.loadUserDataLocally();
        tagsModel.getTags(user.getAuthToken(), user.getUserId(),page,this);
    }

    @Override
    public void onTagsLoaded(List<String> tags) {

        if(tagsView!=null){
            tagsView.hideLoading();
            tagsView.onTagsAvailable(tags);
        }
    }

    @Override
    public void onTagsFailed(Throwable throwable) {
        if(tagsView!=null){
            // Failure is reported before the indicator is hidden, the reverse of the order in the
            // success handlers.
            tagsView.onTagsLoadingFailed();
            tagsView.hideLoading();
        }
    }


    @Override
    public void onTagsSearchLoaded(List<String> tags) {

        if(tagsView!=null){
            tagsView.hideLoading();
            tagsView.onSearchTagsAvailable(tags);
        }
    }

    @Override
    public void searchTags(String tag, int page) {
        // Search shows the indicator on every page, not only on the first.
        tagsView.showLoading();
        User user = userModel.loadUserDataLocally();
        tagsModel.searchTags(user.getAuthToken(), tag, user.getUserId(),page,this);
    }
}
