/*
 * Backs the comments screen. It loads a post's comments page by page, saves text or voice
 * comments, records likes and fetches user suggestions for mentions. Each call goes to a shared
 * repository obtained through getInstance and reports back through the CommentModelCallbacks it is
 * given. Loading comments reads the auth token from the locally stored user, while saving, liking
 * and suggestions take the token from the caller. The S3 helper passed to the constructor is used
 * only to upload voice comments.
 */
package com.dorroro.oolapp.home.model;

import com.dorroro.oolapp.base.model.RecordModel;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.repository.CommentRepository;
import com.dorroro.oolapp.data.repository.LikeRepository;
import com.dorroro.oolapp.data.repository.PeopleRepository;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.util.AmazonS3FileUtil;
import com.dorroro.oolapp.util.MyIntegerRealm;

import java.io.File;
import java.util.ArrayList;

public class CommentModel extends RecordModel implements TheCommentModel{
    private CommentRepository commentRepository;
    private LikeRepository likeRepository;
    /**
     * A new UserModel is made for each CommentModel; it is used only to read the stored user's
     * token.
     */
    private UserModel userModel;
    private AmazonS3FileUtil amazonS3FileUtil;
    private final PeopleRepository peopleRepository;


    public CommentModel(AmazonS3FileUtil amazonS3FileUtil) {

        commentRepository = CommentRepository.getInstance();
        likeRepository = LikeRepository.getInstance();
        // A new UserModel is created here rather than taken from a shared accessor.
        userModel = new UserModel();
        this.amazonS3FileUtil = amazonS3FileUtil;
        this.peopleRepository = PeopleRepository.getInstance();

    }



    @Override
    public void retrieveComments(int id,int page, CommentModelCallbacks commentModelCallbacks) {
        // The token comes from local storage, not from a parameter, so the caller must have stored
        // a logged-in user before requesting comments.
        User user = userModel.loadUserDataLocally();
        commentRepository.getComments(user.getAuthToken(),id,page,commentModelCallbacks);
    }

    @Override
    public void saveComment(String authToken,int userId, int postId, String content, CommentModelCallbacks commentModelCallbacks,File voice, ArrayList<MyIntegerRealm> mentionedUsers) {
        // A non-null voice file selects the voice path, which also gets the S3 helper for the
        // upload; with no file, only the text and the mentioned users are posted.
        if(voice != null){
            commentRepository.postVoiceComment(authToken,userId,postId,content,commentModelCallbacks,voice,amazonS3FileUtil,mentionedUsers);
        }else{
            commentRepository.postComment(authToken,userId,postId,content,commentModelCallbacks,mentionedUsers);
        }
    }

    @Override
    public void saveLike(String token,int userId, int postId, CommentModelCallbacks commentModelCallbacks) {
        likeRepository.postLike(token,userId,postId,commentModelCallbacks);
    }

    @Override
    public void getSuggestions(String authToken,String name, int userId, int page, CommentModelCallbacks commentModelCallbacks) {
        peopleRepository.getUsersSuggestions(authToken,name,userId,page,commentModelCallbacks);
    }

    /**
     * The getter and setter let the comment repository be read or replaced after construction,
     * which changes every later retrieve and save call.
     */
    public CommentRepository getCommentRepository() {
        return commentRepository;
    }

    public void setCommentRepository(CommentRepository commentRepository) {
        this.commentRepository = commentRepository;
    }
}
