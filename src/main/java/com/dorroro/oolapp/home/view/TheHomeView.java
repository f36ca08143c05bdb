/*
 * Callbacks the home-style post lists implement. Post* methods are actions started from a post
 * row, and the matching on*Success/on*Failure methods receive the presenter's result for that post
 * ID. Playback, comment dialog, voice recording and mention suggestions complete the set.
 */
package com.dorroro.oolapp.home.view;

import android.widget.ImageView;

import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.Comment;
import com.dorroro.oolapp.data.models.Post;

import java.util.List;

public interface TheHomeView extends TheView {

    void playOol(Post post, ImageView playBtn);

    void pauseOol();

    void postComment(int postId, String comment);

    void onCommentSaveSuccess(int posId, Comment comment);

    void onCommentSaveFailure();

    void postListen(int postId);

    void onListenSuccess(int postId);

    void onListenFailure(int postId);

    void postLike(int postId);

    void onLikeSuccess(int postId);

    void onLikeFailure(int postId);

    void postUnLike(int postId);

    void onUnLikeSuccess(int postId);

    void onUnLikeFailure(int postId);

    void postFavorite(int postId);

    void onFavoriteSuccess(int postId);

    void onFavoriteFailure(int postId);

    void postUnFavorite(int postId);

    void onUnFavoriteSuccess(int postId);

    void onUnFavoriteFailure(int postId);

    void showCommentsDialog(int postId);

    void startRecordComment(int postId);

    void stopRecordComment(int postId);

    void postFbShare(int postId);

    void getSuggestions(String name);

    void onSuggestionsFailed();

    /**
     * names and namesIds are parallel; TagPostsFragment pairs entry i of one with entry i of the
     * other.
     */
    void onSuggestionsSuccess(List<String> names, List<Integer> namesIds);



}
