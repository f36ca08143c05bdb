/*
 * Connects the follow-friends view to its models. Requests from the view go out to the
 * follow-friends model or the user model with this presenter as the callback. Results come back
 * through the callback methods and are forwarded to the attached view. Requests that need
 * credentials first read the locally stored user to get its auth token and user id. The view
 * reference is the only mutable state: it is set by attachView and cleared by detachView. Each
 * callback that touches the view checks it for null, so a result that arrives after detach is
 * dropped rather than delivered.
 */
package com.dorroro.oolapp.follow_friends.view.presenter;

import android.util.Log;

import com.dorroro.oolapp.base.FollowUserCallbacks;
import com.dorroro.oolapp.base.FriendsToFollowCallbacks;
import com.dorroro.oolapp.base.UnFollowUserCallbacks;
import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.data.models.UsersResponse;
import com.dorroro.oolapp.follow_friends.view.TheFriendsToFollowView;
import com.dorroro.oolapp.follow_friends.view.model.FriendToFollowModelCallbacks;
import com.dorroro.oolapp.follow_friends.view.model.TheFriendsToFollowModel;
import com.dorroro.oolapp.user_profile.model.TheUserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendsToFollowPresenter implements TheFriendsToFollowPresenter, FriendsToFollowCallbacks, FollowUserCallbacks, UnFollowUserCallbacks, FriendToFollowModelCallbacks {

    /**
     * Holds the view between attach and detach; it stays null before attach and after detach.
     */
    private TheFriendsToFollowView friendsToFollowView;
    private TheFriendsToFollowModel friendsToFollowModel;
    private TheUserModel userModel;

    public FriendsToFollowPresenter(TheFriendsToFollowModel friendsToFollowModel,TheUserModel userModel){
        this.friendsToFollowModel = friendsToFollowModel;
        this.userModel = userModel ;
    }



    @Override
    public void attachView(TheView view) {
        // The cast throws a ClassCastException if the view given is not a TheFriendsToFollowView.
        friendsToFollowView = (TheFriendsToFollowView) view;
    }

    @Override
    public void detachView() {
        friendsToFollowView = null;
    }

    @Override
    public void followFbUser(String fbUserId) {
        // Passing this as the callback routes the result to onFollowUserSuccess or
        // onFollowUserFailed.
        friendsToFollowModel.followFbUser(fbUserId,this);
    }

    @Override
    public void followFbUsers(ArrayList<Map<String, String>> followeeFbIDs) {
        friendsToFollowModel.followfbList(followeeFbIDs,this);
    }

    @Override
    public void followCelebrity(User followed) {
        friendsToFollowModel.followCelebrity(followed,this);
    }

    @Override
    public void unFollowUser(User followed) {
        // Unfollow goes through the user model; the matching callbacks in this class are empty, so
        // the view hears nothing about the outcome.
        userModel.unFollowUser(followed,this);
    }

    @Override
    public void getCelebrities(int page) {
        Log.d("Celibritiespresenter",""+page);
        // Reads the stored user on every call, so a token refreshed locally is picked up on the
        // next page request.
        User user = userModel.loadUserDataLocally();
        friendsToFollowModel.getCelebrities(user.getAuthToken(),page,this);

    }

    @Override
    public void getNormalUsers( String next ) {
        User user = userModel.loadUserDataLocally();
        // Loads friend users for the stored user's id, using the cursor the caller gives.
        friendsToFollowModel.getNormalUsers(user.getAuthToken(),user.getUserId(),next,this);
    }

    @Override
    public void notifyAllFbFriendsWithNewJoinedUser() {
        User user = userModel.loadUserDataLocally();
       friendsToFollowModel.notifyAllFbFriendsWithNewJoinedUser(user,this);
    }

    @Override
    public void start() {
        // The first screen load asks for celebrity page 1 and for friend users with an empty
        // cursor; the two requests run independently and can finish in either order.
        getCelebrities(1);
        getNormalUsers("");
    }

    @Override
    public void onFollowUserSuccess(User followee) {
        Log.d("fbfbfollowedd","fbfbfollowedd");
        // Only success reaches the view; a failed follow is logged in onFollowUserFailed and the
        // view is not told.
        if (friendsToFollowView != null)
            friendsToFollowView.onFollowSuccess();
    }

    @Override
    public void onFollowUserFailed(Throwable throwable, User followee) {
    Log.d("fbfbfollowedd","notfbfbfollowedd");
    }

    @Override
    public void onUnFollowUserSuccess(User followee) {
    }

    @Override
    public void onUnFollowUserFailed(Throwable throwable, User followee) {
    }

    @Override
    public void onCelebritiesLoaded(List<UserDto> celebrities) {
        if (friendsToFollowView != null)
            friendsToFollowView.onCelebrityAvailable(celebrities);
        // This logs after the view update and calls size(), so a null list would throw here after
        // it had been passed to the view.
        Log.d("celebritiescelebrities",""+celebrities.size());
    }

    @Override
    public void onCelebritiesLoadingFailed(Throwable throwable) {
            if (friendsToFollowView != null)
                friendsToFollowView.onCelebrityLoadingFailed();
            // String.valueOf turns a null message into the text "null", so the log call does not
            // throw.
            Log.d("celebritiesthrowable",String.valueOf(throwable.getMessage()));
    }

    @Override
    public void onCelibritiesLoaded(List<UserDto> celebrities) {
        if (friendsToFollowView != null)
            friendsToFollowView.onCelebrityAvailable(celebrities);
    }

    @Override
    public void onCelibritiesLoadingFailed(Throwable throwable) {
        if (friendsToFollowView != null)
            friendsToFollowView.onCelebrityLoadingFailed();
        Log.d("celebritiesthrowable",String.valueOf(throwable.getMessage()));
    }

    @Override
    public void onFbUserssLoaded(UsersResponse usersResponse) {
        if (friendsToFollowView != null)
            friendsToFollowView.onNormalUsersAvailable(usersResponse.getUsers(),usersResponse.getAfterLink());
    }

    @Override
    public void onFbUsersLoadingFailed(Throwable throwable) {
if (friendsToFollowView != null)
    friendsToFollowView.onNormalUsersLoadingFailed();
    }
}
