/*
 * Callbacks a comment screen implements: outcomes of adding and loading comments, plus a like
 * request and its like and unlike results.
 */
package com.dorroro.oolapp.home.view;

import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.Comment;

import java.util.List;

public interface TheCommentView extends TheView {
    void onCommmentAdded(Comment newComment);

    void onCommentAddFailed();

    void onCommentsAvailable(List<Comment> comments);

    void onCommentsLoadingFailed();

    void postLike(int postId);

    void onLikeSuccess(int postId);

    void onLikeFailure(int postId);

    void onUnLikeSuccess(int postId);

    void onUnLikeFailure(int postId);
}
