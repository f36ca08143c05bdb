/*
 * Mediates between a people view and the people model. Request methods read the locally stored
 * user for the auth token and id, show the view's loading indicator on first requests, and pass
 * the presenter itself as the callback object. The model answers through the PeopleModelCallbacks,
 * FollowUserCallbacks and UnFollowUserCallbacks methods, which forward results or failures to the
 * view; the list handlers also hide the loading indicator. attachView must run before any request
 * method, because those methods use the view without a null check. After detachView, the result
 * handlers drop responses instead of touching the view.
 */
package com.dorroro.oolapp.search.view.presenter;

import com.dorroro.oolapp.base.FollowUserCallbacks;
import com.dorroro.oolapp.base.UnFollowUserCallbacks;
import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.data.models.UsersResponse;
import com.dorroro.oolapp.data.models.UsersToFollowReponse;
import com.dorroro.oolapp.search.view.model.PeopleModelCallbacks;
import com.dorroro.oolapp.search.view.model.ThePeopleModel;
import com.dorroro.oolapp.search.view.view.ThePeopleView;
import com.dorroro.oolapp.user_profile.model.TheUserModel;

import java.util.List;

public class PeoplePresenter implements ThePeoplePresenter,PeopleModelCallbacks,FollowUserCallbacks,UnFollowUserCallbacks {

    /**
     * Only stored, returned by the getter and cleared by detachView together with the view.
     */
    private PeoplePresenterCallbacks presenterCallbacks;
    private ThePeopleModel peopleModel;
    private ThePeopleView peopleView;
    private TheUserModel userModel;
    /** Whose followers and following are listed; the stored user when none is handed. */
    private User profileUser;

    public PeoplePresenter(ThePeopleModel peopleModel, TheUserModel userModel){
        this.peopleModel = peopleModel;
        this.userModel  = userModel;

    }

    @Override
    public void attachView(TheView theView) {
        // The cast throws ClassCastException unless the attached view implements ThePeopleView.
        peopleView = (ThePeopleView)theView;
    }

    @Override
    public void detachView() {
        // Nulling the view lets late responses be dropped: every result handler checks peopleView
        // before using it.
        peopleView = null;
        presenterCallbacks = null;
    }

    @Override
    public void start() {
        // Starts on page 1 of the list of users to follow, so the loading indicator is shown.
        getPeoplesToFolllow(1);
    }

    @Override
    public void getUserFollowers(int page) {
        // Only page 1 shows the loading indicator; later pages load quietly, yet the success and
        // failure handlers still call hideLoading on every response.
        if(page ==1)
        peopleView.showLoading();
        // The locally stored user supplies the token, and the id unless a profile's user is handed.
        User user = userModel.loadUserDataLocally();
        peopleModel.getUserFollowers(user.getAuthToken(), (profileUser != null ? profileUser : user).getUserId(),page,this);
    }


    @Override
    public void getUserFollowing(int page) {
        if(page ==1)
        peopleView.showLoading();
        User user = userModel.loadUserDataLocally();
        // Uses the same id choice as getUserFollowers: a user handed through setProfileUser wins
        // over the stored user, and it stays in effect until it is replaced.
        peopleModel.getUserFollowing(user.getAuthToken(), (profileUser != null ? profileUser : user).getUserId(),page,this);
    }

    @Override
    public void setProfileUser(User profileUser) {
        // Passing null brings back the default of listing the stored user's own followers and
        // following.
        this.profileUser = profileUser;
    }

    public PeoplePresenterCallbacks getPresenterCallbacks() {
        return presenterCallbacks;
    }

    @Override
    public void setPresenterCallbacks(PeoplePresenterCallbacks presenterCallbacks) {
        this.presenterCallbacks = presenterCallbacks;
    }

    @Override
    public void getPeoplesToFolllow(int page) {
        if(page ==1)
        peopleView.showLoading();
        User user = userModel.loadUserDataLocally();
        // Only this request method checks for a missing stored user; without one, nothing is sent
        // and no result handler runs.
        if(user!=null){
            peopleModel.getPeoplesToFolllow(user.getAuthToken(), user.getUserId(),page,this);
        }


    }

    @Override
    public void onUsersToFollowLoaded(List<UserDto> peoplesToFollow) {

        if(peopleView!=null){
            // Success handlers hide the indicator before delivering; failure handlers report first
            // and hide it afterwards.
            peopleView.hideLoading();
            peopleView.onUsersToFollowAvailable(peoplesToFollow);
        }

    }

    @Override
    public void onUsersToFollowLoadingFailed(Throwable throwable) {
        if(peopleView!=null){
            peopleView.onUsersToFollowLoadingFailed();
            peopleView.hideLoading();
        }
    }

    @Override
    public void onUsersSearchLoaded(List<UserDto> usersToFollowReponse) {

        if(peopleView!=null){
            peopleView.hideLoading();
            peopleView.onSearchUsersAvailable(usersToFollowReponse);
        }
    }


    @Override
    public void onUserFollowersLoaded(List<UserDto> followers) {

        if(peopleView!=null){
            peopleView.hideLoading();
            peopleView.onUserFollowersAvailable(followers);
        }
    }

    @Override
    public void onUserFollowersLoadingFailed(Throwable throwable) {
        if(peopleView!=null){

            peopleView.onUserFollowersLoadingFailed();


            peopleView.hideLoading();
        }
    }


    @Override
    public void onUserFollowingLoaded(List<UserDto> followedUsers) {
        if(peopleView!=null){
            peopleView.hideLoading();
            peopleView.onUserFollowingAvailable(followedUsers);
        }
    }

    @Override
    public void onUserFollowingLoadingFailed(Throwable throwable) {
        if(peopleView!=null){
            peopleView.onUserFollowingLoadingFailed();
            peopleView.hideLoading();
        }
    }



    @Override
    public void onFbUserssLoaded(UsersResponse usersToFollowReponse) {
        if(peopleView!=null){
            peopleView.hideLoading();
            // The view gets the users together with the after link. Passing that link back to
            // getFbOolers requests further users without the loading indicator, because only an
            // empty cursor shows it.
            peopleView.onFbUserAvailable(usersToFollowReponse.getUsers(),usersToFollowReponse.getAfterLink());
        }

    }

    @Override
    public void onFbUsersLoadingFailed(Throwable throwable) {
        if(peopleView!=null){
            peopleView.onFbUserFailed();
            peopleView.hideLoading();
        }
    }

    @Override
    public void onFirstCallContactsLoaded(UsersToFollowReponse usersToFollowReponse) {
        if(peopleView!=null){
            peopleView.hideLoading();
            peopleView.onFirstCallContactsAvailable(usersToFollowReponse.getUsers());
        }
    }

    @Override
    public void onFirstCallContactsFailed(Throwable throwable) {
        if(peopleView!=null){
            peopleView.onFirstCallContactsFailure();
            peopleView.hideLoading();
        }
    }

    @Override
    public void onNextUserContactsContactsLoaded(UsersToFollowReponse nextUserContacts) {
        if(peopleView!=null){
            peopleView.hideLoading();
            // Later contact pages reach the view through the same method as the first page, so the
            // view receives both the same way.
            peopleView.onFirstCallContactsAvailable(nextUserContacts.getUsers());
        }
    }

    @Override
    public void followUser(User followee) {
        // The model supplies the stored user as the follower; the outcome comes back through
        // onFollowUserSuccess or onFollowUserFailed.
        peopleModel.followUser(followee,this);
    }


    @Override
    public void unfollowUser(User followee) {
        peopleModel.unfollowUser(followee,this);

    }



    @Override
    public void searchPeoplesToFolllow(String name, int page) {
        // Unlike the paged lists, search shows the loading indicator on every page, not only on
        // page 1.
        peopleView.showLoading();
        User user = userModel.loadUserDataLocally();
        peopleModel.searchPeoplesToFolllow(user.getAuthToken(), name, user.getUserId(),page,this);
    }



    @Override
    public void getFbOolers(String after) {
        // An empty cursor marks the first request. after must not be null, or the equals call
        // throws NullPointerException.
        if(after.equals("")){
            peopleView.showLoading();
        }

        User user = userModel.loadUserDataLocally();
        peopleModel.getFbOolers(user.getAuthToken(), user.getUserId(),after,this);

    }

    @Override
    public void sendContactsAndGetBack() {
        // Always shows the loading indicator; the first contacts response or its failure handler
        // hides it.
        peopleView.showLoading();
        User user = userModel.loadUserDataLocally();
        peopleModel.sendContactsAndGetBack(user.getAuthToken(), user.getUserId(),this);
    }

    @Override
    public void getNextUserContacts(int pageNumber) {

        // Later contact pages load without showing the loading indicator.
        User user = userModel.loadUserDataLocally();
        peopleModel.getNextUserContacts(user.getAuthToken(), user.getUserId(),pageNumber,this);
    }

    @Override
    public void onFollowUserSuccess(User followee) {

        if(peopleView!=null){
            // Only the followee's id is passed on, so the view matches the result by id.
            peopleView.onFollowUserSuccess(followee.getUserId());
        }
    }

    @Override
    public void onFollowUserFailed(Throwable throwable, User followee) {
        if(peopleView!=null){
            // The throwable is not passed on; the view learns only which followee's request
            // failed.
            peopleView.onFollowUserFailure(followee.getUserId());
        }
    }

    @Override
    public void onUnFollowUserSuccess(User followee) {
        if(peopleView!=null){
            peopleView.onUnFollowUserSuccess(followee.getUserId());
        }

    }

    @Override
    public void onUnFollowUserFailed(Throwable throwable, User followee) {
        if(peopleView!=null){
            peopleView.onUnFollowUserFailure(followee.getUserId());
        }

    }


}
