/*
 * Commands the home feed view sends to its presenter: load feed, tag and single-post pages,
 * control audio playback and its completion listener, record and send comments, and send listen,
 * like, favourite and share actions keyed by post id.
 */
package com.dorroro.oolapp.home.presenter;

import android.media.MediaPlayer;

import com.dorroro.oolapp.base.presenter.TheRecordPresenter;
import com.dorroro.oolapp.util.MyIntegerRealm;

import java.util.ArrayList;

public interface TheHomePresenter extends TheRecordPresenter {

    void start();

    void playAudio(String fileName);

    void pauseAudio();

    void getPosts(int page);

    /**
     * HomePresenter's attachView overwrites this with the attached view, so a callback set here
     * lasts only until the next attach.
     */
    void setPresenterCallbacks(HomePresenterCallbacks callback);

    void setPlayerCompleteCallback(MediaPlayer.OnCompletionListener onCompletionListener);

    void sendComment(int postId, String comment, ArrayList<MyIntegerRealm> mentionedUsers);

    void sendListen(int postId);

    void sendLike(int postId);

    void sendUnLike(int postId);

    void sendFavourite(int postId);

    void sendUnFavourite(int postId);

    void startRecordComment(int postId);

    void stopRecordComment(int postId);

    void getSinglePost(int postId);

    void getTagPosts(String tagString, int page);

    void sendFbSahre(int postId);

    void getSuggestions(String name);
}
