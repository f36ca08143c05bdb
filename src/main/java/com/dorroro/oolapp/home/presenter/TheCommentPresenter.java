/*
 * Commands a comment screen sends to its presenter: page through comments, send text or voice
 * comments with mentioned users, like a post, and fetch mention suggestions.
 */
package com.dorroro.oolapp.home.presenter;

import com.dorroro.oolapp.base.presenter.TheRecordPresenter;
import com.dorroro.oolapp.util.MyIntegerRealm;

import java.util.ArrayList;

public interface TheCommentPresenter extends TheRecordPresenter {

    void retrieveComments(int postId, int page);

    void sendComment(int postId, String comment, ArrayList<MyIntegerRealm> mentionedUsers);

    void sendLike(int postId);

    void getSuggestions(String name);
}
