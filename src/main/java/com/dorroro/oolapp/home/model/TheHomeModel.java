/*
 * Defines the home-feed model: loading pages of posts, posts by tag and single posts, and actions
 * on a post such as comments, listens, likes, favourites and shares. It also fetches mention
 * suggestions. Loading methods report through PostModelCallback. Actions on a post report through
 * HomeModelCallbacks, which PostModelCallback extends, so a feed presenter can supply one object
 * for both. saveCommentLocally is the only method here without a callback.
 */
package com.dorroro.oolapp.home.model;

import com.dorroro.oolapp.base.model.TheRecordModel;
import com.dorroro.oolapp.data.models.Comment;
import com.dorroro.oolapp.util.MyIntegerRealm;

import java.io.File;
import java.util.ArrayList;

public interface TheHomeModel extends TheRecordModel {

    void retrievePosts(String token,int userId, int page,PostModelCallback postModelCallback);
    void retrieveTagPosts(String token,int myId, String tag, int page, PostModelCallback postModelCallback);

    /**
     * A null voice file means a text-only comment; otherwise the file is uploaded as a voice
     * comment.
     */
    void saveComment(String token,int userId, int postId, String comment, HomeModelCallbacks homeModelCallbacks, File voice, ArrayList<MyIntegerRealm> mentionedUsers);
    /**
     * Stores a comment under the given post id without any network request.
     */
    void saveCommentLocally(int postId, Comment comment);
    void startRecordComment();
    void stopRecordComment();
    void saveVoiceComment(String token,int userId, int postId, HomeModelCallbacks homeModelCallbacks);
    void saveListen(String token,int postId, HomeModelCallbacks homeModelCallbacks);
    void saveLike(String token,int userId, int postId, HomeModelCallbacks homeModelCallbacks);
    void saveUnLike(String token,int userId, int postId, HomeModelCallbacks homeModelCallbacks);
    void saveFavourite(String token,int userId, int postId, HomeModelCallbacks homeModelCallbacks);
    void saveUnFavourite(String token,int userId, int postId, HomeModelCallbacks homeModelCallbacks);
    /**
     * Records that a post was shared, using only the token and the post id.
     */
    void saveFbSahre(String token,int postId, HomeModelCallbacks homeModelCallbacks);
    void retrievePost(String token,int postId, int userId, PostModelCallback postModelCallback);

    void getSuggestions(String token,String name, int userId, int page, HomeModelCallbacks homeModelCallbacks);
}
