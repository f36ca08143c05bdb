/*
 * Drives the home feed. It loads feed, tag and single-post pages and sends listens, likes,
 * favourites, shares and comments through the home model, using the stored user's token and id,
 * and it acts as that model's callback. Results go back through two view roles: TheHomeView for
 * loading state and per-post updates, and HomePresenterCallbacks for new posts; both are normally
 * the same attached view. The stopOperations flag is set on detach and cleared on attach, and it
 * decides whether most callbacks reach the view. Audio playback goes through OolPlayer, which is
 * initialised on attach and released on detach; recording comes from RecordPresenter.
 */
package com.dorroro.oolapp.home.presenter;

import android.media.MediaPlayer;

import com.dorroro.oolapp.base.presenter.RecordPresenter;
import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.Comment;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.home.model.PostModelCallback;
import com.dorroro.oolapp.home.model.TheHomeModel;
import com.dorroro.oolapp.home.view.TheHomeView;
import com.dorroro.oolapp.user_profile.model.TheUserModel;
import com.dorroro.oolapp.util.MyIntegerRealm;
import com.dorroro.oolapp.utilclasses.OolPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomePresenter extends RecordPresenter implements TheHomePresenter, PostModelCallback {

    private TheHomeView  homeView;
    private TheHomeModel homeModel;
    private TheUserModel userModel;
    /**
     * Captured once in the constructor and used only to hide the current user from mention
     * suggestions; the request methods reload the user on every call instead.
     */
    private final User user;

    private HomePresenterCallbacks presenterCallbacks;
    /**
     * True only after detachView. Most callbacks check this flag instead of checking for null, and
     * it starts false, so they expect attachView to have run before the model answers.
     */
    private boolean                stopOperations = false;
    private OolPlayer              oolPlayer;


    public HomePresenter(TheHomeModel homeModel, TheUserModel userModel) {
        super(userModel, homeModel);
        setFilenameSegment("_ool_comment");
        this.homeModel = homeModel;
        this.userModel = userModel;
        oolPlayer = OolPlayer.getInstance();
        user = userModel.loadUserDataLocally();

    }

    @Override
    public void attachView(TheView theView) {
        homeView = (TheHomeView) theView;
        // The same view object must implement both TheHomeView and HomePresenterCallbacks, or this
        // cast throws ClassCastException. It also replaces any callbacks set earlier through
        // setPresenterCallbacks.
        presenterCallbacks = (HomePresenterCallbacks) theView;
        // Pairs with release in detachView, so the player is initialised again each time a view
        // attaches.
        oolPlayer.init();
        stopOperations = false;
    }

    @Override
    public void detachView() {
        homeView = null;
        presenterCallbacks = null;
        oolPlayer.release();
        stopOperations = true;
    }

    @Override
    public void start() {
        // Starting always loads the first feed page.
        getPosts(1);
    }

    @Override
    public void playAudio(String fileName) {
        try {
            // An IOException from the player is only printed, so the view gets no signal that
            // playback failed.
            oolPlayer.setFile(fileName, true);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void pauseAudio() {

        if (oolPlayer.isPlaying())
            oolPlayer.pause();

    }

    @Override
    public void getPosts(int page) {
        // Only this request method null-checks the view; getSinglePost and getTagPosts call
        // showLoading directly and need an attached view.
        if (homeView != null) {
            homeView.showLoading();
        }
        User user = userModel.loadUserDataLocally();
        homeModel.retrievePosts(user.getAuthToken(), user.getUserId(), page, this);
    }


    @Override
    public void onPostsLoadFinished(List<Post> posts) {
        if (!stopOperations) {
            homeView.hideLoading();
            presenterCallbacks.onNewPostsAvailable(posts);
        }

    }

    @Override
    public void onSinglePostLoadFinished(Post post) {
        if (!stopOperations) {
            homeView.hideLoading();
            presenterCallbacks.onNewSinglePostAvailable(post);
        }
    }

    @Override
    public void onSinglePostLoadFailed(Throwable error) {
        // Unlike the other callbacks, this one checks each reference for null rather than checking
        // stopOperations, and it sends the view a fixed failure message.
        if (homeView != null)
            homeView.hideLoading();
        if (presenterCallbacks != null)
            presenterCallbacks.onNewSinglePostFailed("Cant load post, check your internet connection");
    }

    @Override
    public void onPostsLoadFailure() {
        if (!stopOperations)
            homeView.showNoInternetConnection();

    }

    @Override
    public void onCommentSaveSuccess(int postId, Comment comment) {
        if (!stopOperations) {
            // The comment is cached in the model before the view is told; when the presenter is
            // detached, both steps are skipped.
            homeModel.saveCommentLocally(postId, comment);
            homeView.onCommentSaveSuccess(postId, comment);
        }

    }

    @Override
    public void onCommentSaveFailure(Throwable error) {
        if (!stopOperations)
            homeView.onCommentSaveFailure();

    }

    @Override
    public void onListenSuccess(int posId) {
        if (!stopOperations)
            homeView.onListenSuccess(posId);
    }

    @Override
    public void onListenFailure(int postId, Throwable error) {
        if (!stopOperations)
            homeView.onListenFailure(postId);
    }

    @Override
    public void onLikeSuccess(int posId) {
        if (!stopOperations)
            homeView.onLikeSuccess(posId);
    }

    @Override
    public void onLikeFailure(int postId, Throwable error) {
        if (!stopOperations)
            homeView.onLikeFailure(postId);
    }


    @Override
    public void onFavouriteSuccess(int posId) {
        if (!stopOperations)
            homeView.onFavoriteSuccess(posId);

    }

    @Override
    public void onFavouriteFailure(int postId, Throwable error) {
        if (!stopOperations)
            homeView.onFavoriteFailure(postId);

    }

    @Override
    public void onUnLikeSuccess(int posId) {
        if (!stopOperations)
            homeView.onUnLikeSuccess(posId);
    }

    @Override
    public void onUnLikeFailure(int postId, Throwable error) {
        if (!stopOperations)
            homeView.onUnLikeFailure(postId);
    }

    @Override
    public void onUnFavouriteSuccess(int posId) {
        if (!stopOperations)
            homeView.onUnFavoriteSuccess(posId);
    }

    @Override
    public void onUnFavouriteFailure(int postId, Throwable error) {
        if (!stopOperations)
            homeView.onUnFavoriteFailure(postId);

    }

    @Override
    public void onVoiceCommentSuccess(int postId) {
        if (!stopOperations)

            ;
    }

    @Override
    public void onVoiceCommentFailure(int postId, Throwable error) {
        if (!stopOperations)
            ;
    }

    @Override
    public void setPresenterCallbacks(HomePresenterCallbacks presenterCallbacks) {
        this.presenterCallbacks = presenterCallbacks;
    }

    @Override
    public void setPlayerCompleteCallback(MediaPlayer.OnCompletionListener onCompletionListener) {
        // Hands the listener to OolPlayer, the same player that playAudio uses.
        oolPlayer.setOnCompletionListener(onCompletionListener);
    }

    @Override
    public void sendComment(int postId, String comment, ArrayList<MyIntegerRealm> mentionedUsers) {
        // Non-empty text clears the pending recording so only text is sent, and empty text sends
        // whatever recordFile holds.
        if (!comment.equals(""))
            recordFile = null;
        else
            comment = "";
        User user = userModel.loadUserDataLocally();
        homeModel.saveComment(user.getAuthToken(), user.getUserId(), postId, comment, this, recordFile, mentionedUsers);
    }

    @Override
    public void sendListen(int postId) {
        User currentUser = userModel.loadUserDataLocally();
        // Listens are sent with the token and post id only, without the user id that the other
        // actions pass.
        homeModel.saveListen(currentUser.getAuthToken(), postId, this);
    }

    @Override
    public void sendLike(int postId) {
        User currentUser = userModel.loadUserDataLocally();
        homeModel.saveLike(currentUser.getAuthToken(), currentUser.getUserId(), postId, this);
    }

    @Override
    public void sendUnLike(int postId) {
        User currentUser = userModel.loadUserDataLocally();
        homeModel.saveUnLike(currentUser.getAuthToken(), currentUser.getUserId(), postId, this);
    }

    @Override
    public void sendFavourite(int postId) {
        User currentUser = userModel.loadUserDataLocally();
        homeModel.saveFavourite(currentUser.getAuthToken(), currentUser.getUserId(), postId, this);

    }

    @Override
    public void sendUnFavourite(int postId) {
        User currentUser = userModel.loadUserDataLocally();
        homeModel.saveUnFavourite(currentUser.getAuthToken(), currentUser.getUserId(), postId, this);

    }

    @Override
    public void startRecordComment(int postId) {
        // The post id is not passed on, so the model's recording is not tied to a post by this
        // call.
        homeModel.startRecordComment();
    }

    @Override
    public void stopRecordComment(int postId) {
        homeModel.stopRecordComment();
    }

    @Override
    public void getSinglePost(int postId) {
        homeView.showLoading();
        User user = userModel.loadUserDataLocally();
        homeModel.retrievePost(user.getAuthToken(), postId, user.getUserId(), this);
    }

    @Override
    public void getTagPosts(String tagString, int page) {
        homeView.showLoading();
        User user = userModel.loadUserDataLocally();
        homeModel.retrieveTagPosts(user.getAuthToken(), user.getUserId(), tagString, page, this);
    }

    @Override
    public void sendFbSahre(int postId) {
        User user = userModel.loadUserDataLocally();
        homeModel.saveFbSahre(user.getAuthToken(), postId, this);

    }

    @Override
    public void getSuggestions(String name) {
        if (!name.equals("")) {
            User user = userModel.loadUserDataLocally();
            // The leading character is dropped, so "@ann" is looked up as "ann", always on page 1;
            // an empty name sends no request.
            homeModel.getSuggestions(user.getAuthToken(), name.substring(1), user.getUserId(), 1, this);
        }

    }

    @Override
    public void onSuggestionsSuccess(List<UserDto> peoples) {
        List<String> names = new ArrayList<>();
        List<Integer> namesIDs = new ArrayList<>();
        // Skips the current user by username and prefixes "@", keeping names and namesIDs aligned
        // by index. For ann(5), the current user and bob(9), the view gets ["@ann", "@bob"] and
        // [5, 9].
        for (int i = 0; i < peoples.size(); i++) {
            if (!peoples.get(i).getUserName().equals(user.getUsername())) {
                names.add(String.valueOf("@" + peoples.get(i).getUserName()));
                namesIDs.add(peoples.get(i).getUserId());
            }
        }
        // The lists are built even after detach, but they are delivered only while a view is
        // attached.
        if (!stopOperations)
            homeView.onSuggestionsSuccess(names, namesIDs);
    }

    @Override
    public void onSuggestionsFailed(Throwable error) {
        if (!stopOperations)
            homeView.onSuggestionsFailed();

    }
}
