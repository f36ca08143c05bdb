/*
 * Callbacks for actions on a post. Each success or failure pair matches one save operation on the
 * home or comment model. Most results carry the post id, so the receiver can update the matching
 * item.
 */
package com.dorroro.oolapp.home.model;

import com.dorroro.oolapp.data.models.Comment;
import com.dorroro.oolapp.data.models.UserDto;

import java.util.List;

public interface HomeModelCallbacks {
    /**
     * The saved comment comes back with its post id, so it can be attached to the right post.
     */
    void onCommentSaveSuccess(int postId, Comment comment);

    void onCommentSaveFailure(Throwable throwable);

    /**
     * Voice comment results carry a comment id rather than a post id.
     */
    void onVoiceCommentSuccess(int commentId);

    void onVoiceCommentFailure(int commentId, Throwable throwable);

    void onListenSuccess(int postId);

    void onListenFailure(int postId, Throwable throwable);

    void onLikeSuccess(int postId);

    void onLikeFailure(int postId,Throwable throwable);

    void onUnLikeSuccess(int postId);

    void onUnLikeFailure(int postId,Throwable throwable);

    void onFavouriteSuccess(int postId);

    void onFavouriteFailure(int postId,Throwable throwable);

    void onUnFavouriteSuccess(int postId);

    void onUnFavouriteFailure(int postId,Throwable throwable);

    /**
     * Users found for a name query; these are what the mention suggestions show.
     */
    void onSuggestionsSuccess(List<UserDto> users);

    void onSuggestionsFailed(Throwable throwable);
}
