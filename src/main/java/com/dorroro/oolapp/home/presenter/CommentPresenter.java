/*
 * Drives a post's comment screen. It forwards load, send, like and mention-lookup requests to the
 * comment model, passing the signed-in user's token and id, and it receives the results as the
 * model's callback object. Between attachView and detachView it passes each result on to the
 * attached view. After detach the callbacks still run but skip the view. Recording support and the
 * recordFile used for voice comments come from RecordPresenter, so text comments and recorded
 * comments go through one send path.
 */
package com.dorroro.oolapp.home.presenter;

import com.dorroro.oolapp.base.presenter.RecordPresenter;
import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.Comment;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.home.model.CommentModelCallbacks;
import com.dorroro.oolapp.home.model.TheCommentModel;
import com.dorroro.oolapp.home.view.TheCommentView;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.util.MyIntegerRealm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Only the load, comment-save, like and unlike callbacks reach the view; the listen, favourite and
 * voice-comment callbacks are accepted and do nothing here.
 */
public class CommentPresenter extends RecordPresenter implements TheCommentPresenter, CommentModelCallbacks {
    TheCommentModel commentModel;
    TheCommentView commentView;
    UserModel       userModel;

    /**
     * The base class and the userModel field each receive their own new UserModel instance.
     */
    public CommentPresenter(TheCommentModel commentModel) {
        super(new UserModel(), commentModel);
        setFilenameSegment("_ool_comment");
        this.commentModel = commentModel;
        this.userModel = new UserModel();
    }

    @Override
    public void retrieveComments(int postId, int page) {
        // The view is used without a null check, so attachView must have run first; hideLoading is
        // called later by the success or failure callback.
        commentView.showLoading();
        commentModel.retrieveComments(postId, page, this);
    }

    @Override
    public void sendComment(int postId, String comment, ArrayList<MyIntegerRealm> mentionedUsers) {
        // Non-empty text drops any pending recording, so the model gets a null recordFile and
        // sends text only. Empty text leaves recordFile as it was, so the same call sends a voice
        // comment.
        if (!comment.equals(""))
            recordFile = null;
        else
            comment = "";
        User currentUser = userModel.loadUserDataLocally();
        commentModel.saveComment(currentUser.getAuthToken(), currentUser.getUserId(), postId, comment, this, recordFile, mentionedUsers);
    }

    @Override
    public void sendLike(int postId) {
        User currentUser = userModel.loadUserDataLocally();
        commentModel.saveLike(currentUser.getAuthToken(), currentUser.getUserId(), postId, this);
    }

    @Override
    public void getSuggestions(String name) {
        if (!name.equals("")) {
            User user = userModel.loadUserDataLocally();
            // The first character is dropped before the lookup, so "@ann" is searched as "ann".
            // Page 1 is always requested, and an empty name sends no request.
            commentModel.getSuggestions(user.getAuthToken(), name.substring(1), user.getUserId(), 1, this);
        }

    }


    @Override
    public void attachView(TheView theView) {
        commentView = (TheCommentView) theView;
    }

    @Override
    public void detachView() {
        // After detach the view is null. The callbacks below test for that before using it.
        commentView = null;
    }

    @Override
    public void onCommentsLoaded(List<Comment> comments) {
        if (commentView != null) {
            commentView.onCommentsAvailable(comments);
            commentView.hideLoading();
        }
    }

    @Override
    public void onCommentsLoadingFailed(Throwable error) {
        if (commentView != null) {
            commentView.onCommentsLoadingFailed();
            commentView.hideLoading();
            error.printStackTrace();
        }
    }

    @Override
    public void onCommentSaveSuccess(int posId, Comment comment) {
        // The saved comment is filled in locally with the current time and the stored user's
        // details, so the view can show it without reloading the list. This runs even when no view
        // is attached.
        comment.setCreationDate(new Date());
        User currentUser = userModel.loadUserDataLocally();
        comment.setUserDto(new UserDto(currentUser.getUserId(), currentUser.getFName(), currentUser.getLName(), currentUser.getPictureLocation(), currentUser.isFirend(), currentUser.getUsername()));
        if (commentView != null)
            commentView.onCommmentAdded(comment);
    }

    @Override
    public void onCommentSaveFailure(Throwable error) {
        if (commentView != null)
            commentView.onCommentAddFailed();
    }

    @Override
    public void onListenSuccess(int posId) {

    }

    @Override
    public void onListenFailure(int postId, Throwable error) {

    }

    @Override
    public void onLikeSuccess(int posId) {
        if (commentView != null)
            commentView.onLikeSuccess(posId);
    }

    @Override
    public void onLikeFailure(int postId, Throwable error) {
        if (commentView != null)
            commentView.onLikeFailure(postId);
    }

    @Override
    public void onFavouriteSuccess(int posId) {

    }

    @Override
    public void onFavouriteFailure(int postId, Throwable error) {

    }

    @Override
    public void onUnLikeSuccess(int posId) {
        if (commentView != null)
            commentView.onUnLikeSuccess(posId);
    }

    @Override
    public void onUnLikeFailure(int postId, Throwable error) {
        if (commentView != null)
            commentView.onUnLikeFailure(postId);
    }

    @Override
    public void onUnFavouriteSuccess(int posId) {

    }

    @Override
    public void onUnFavouriteFailure(int postId, Throwable error) {

    }

    @Override
    public void onVoiceCommentSuccess(int postId) {

    }

    @Override
    public void onVoiceCommentFailure(int postId, Throwable error) {

    }
}
