/*
 * Adds the callbacks for loading comments to the callbacks shared with the home model.
 */
package com.dorroro.oolapp.home.model;

import com.dorroro.oolapp.data.models.Comment;

import java.util.List;

public interface CommentModelCallbacks extends HomeModelCallbacks {
    void onCommentsLoaded(List<Comment> comments);

    void onCommentsLoadingFailed(Throwable throwable);
}
