/*
 * Defines the comment-screen model: loading comments by page, saving a text or voice comment with
 * mentioned users, liking a post and fetching mention suggestions. All results arrive on
 * CommentModelCallbacks.
 */
package com.dorroro.oolapp.home.model;

import com.dorroro.oolapp.base.model.TheRecordModel;
import com.dorroro.oolapp.util.MyIntegerRealm;

import java.io.File;
import java.util.ArrayList;

public interface TheCommentModel extends TheRecordModel {
    void retrieveComments(int id, int page, CommentModelCallbacks commentModelCallbacks);
    /**
     * A null voice file means a text comment.
     */
    void saveComment(String token,int userId, int postId, String comment, CommentModelCallbacks commentModelCallbacks, File voice, ArrayList<MyIntegerRealm> mentionedUsers);
    void saveLike(String token,int userId, int postId, CommentModelCallbacks commentModelCallbacks);

    void getSuggestions(String token,String name, int userId, int page, CommentModelCallbacks commentModelCallbacks);
}
