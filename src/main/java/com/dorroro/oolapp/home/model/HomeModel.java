package com.dorroro.oolapp.home.model;

import com.dorroro.oolapp.base.model.RecordModel;
import com.dorroro.oolapp.data.models.Comment;
import com.dorroro.oolapp.data.repository.CommentRepository;
import com.dorroro.oolapp.data.repository.LikeRepository;
import com.dorroro.oolapp.data.repository.PeopleRepository;
import com.dorroro.oolapp.data.repository.PostRepository;
import com.dorroro.oolapp.util.AmazonS3FileUtil;
import com.dorroro.oolapp.util.MyIntegerRealm;

import java.io.File;
import java.util.ArrayList;

/**
 * Backs the home feed. It loads pages of posts, posts filtered by tag or a single post through the
 * post repository. It saves text or voice comments and can also store a comment locally. It
 * records listens, likes, unlikes, favourites, unfavourites and shares through the like
 * repository, and fetches user suggestions through the people repository. Every repository is
 * obtained through its shared getInstance accessor, so state they hold is shared with other
 * models, such as CommentModel. Each operation returns at once and reports through the callback
 * object it is given; only saveCommentLocally takes no callback.
 */
public class HomeModel extends RecordModel implements TheHomeModel {

    private PostRepository postRepository;
    private CommentRepository commentRepository;
    private LikeRepository likeRepository;
    /**
     * Used only to upload voice comment files.
     */
    private AmazonS3FileUtil amazonS3FileUtil;
    private final PeopleRepository peopleRepository;

    public HomeModel(AmazonS3FileUtil amazonS3FileUtil) {

        postRepository = PostRepository.getInstance();
        commentRepository = CommentRepository.getInstance();
        likeRepository = LikeRepository.getInstance();
        this.amazonS3FileUtil = amazonS3FileUtil;
        this.peopleRepository = PeopleRepository.getInstance();
    }

    @Override
    public void retrievePosts(String authToken,int userId, int page, PostModelCallback postModelCallback) {
        // The page number and user id go unchanged to the repository; paging is the repository's
        // concern.
        postRepository.getPosts(authToken,userId,page,postModelCallback);
    }

    @Override
    public void retrieveTagPosts(String authToken,int myId, String tag, int page, PostModelCallback postModelCallback) {
        // myId identifies the viewer, while tag chooses which posts come back.
        postRepository.getTagPosts(authToken,myId,tag,page,postModelCallback);
    }

    @Override
    public void retrievePost(String authToken,int postId, int userId, PostModelCallback postModelCallback) {
        // Results come back through onSinglePostLoadFinished or onSinglePostLoadFailed on the
        // callback.
        postRepository.getSinglePost(authToken,postId,userId, postModelCallback);
    }

    @Override
    public void startRecordComment() {

    }

    @Override
    public void stopRecordComment() {

    }

    @Override
    public void saveVoiceComment(String authToken,int userId, int postId, HomeModelCallbacks homeModelCallbacks) {

    }

    @Override
    public void saveComment(String authToken,int userId, int postId, String content, HomeModelCallbacks homeModelCallbacks,File voice, ArrayList<MyIntegerRealm> mentionedUsers) {
        // Chooses the voice or the text path the same way CommentModel does: a non-null file means
        // a voice comment uploaded through the S3 helper.
        if(voice != null){
            commentRepository.postVoiceComment(authToken,userId,postId,content,homeModelCallbacks,voice,amazonS3FileUtil,mentionedUsers);
        }else{
            commentRepository.postComment(authToken,userId,postId,content,homeModelCallbacks,mentionedUsers);
        }
    }

    @Override
    public void saveCommentLocally(int postId, Comment comment) {
        // Stores the comment through the repository without a network call and without a callback.
        commentRepository.saveCommentLocally(postId,comment);
    }

    @Override
    public void saveListen(String authToken,int postId, HomeModelCallbacks homeModelCallbacks) {
        // A listen is sent with only the token and the post id, without a user id.
        likeRepository.postListen(authToken,postId,homeModelCallbacks);
    }

    @Override
    public void saveLike(String authToken,int userId,int postId,HomeModelCallbacks homeModelCallbacks) {
        // Like, unlike, favourite and unfavourite each send token, user id and post id, and each
        // reports through its own success and failure pair on the callback.
        likeRepository.postLike(authToken,userId,postId,homeModelCallbacks);
    }

    @Override
    public void saveUnLike(String authToken,int userId, int postId, HomeModelCallbacks homeModelCallbacks) {
        likeRepository.postUnLike(authToken,userId,postId,homeModelCallbacks);
    }

    @Override
    public void saveFavourite(String authToken,int userId, int postId, HomeModelCallbacks homeModelCallbacks) {
        likeRepository.postFavourite(authToken,userId,postId,homeModelCallbacks);
    }

    @Override
    public void saveUnFavourite(String authToken,int userId, int postId, HomeModelCallbacks homeModelCallbacks) {
        likeRepository.postUnFavourite(authToken,userId,postId,homeModelCallbacks);
    }

    @Override
    public void saveFbSahre(String authToken,int postId, HomeModelCallbacks homeModelCallbacks) {
        // A share is recorded with the token and the post id only.
        likeRepository.postFbShare(authToken,postId,homeModelCallbacks);
    }

    @Override
    public void getSuggestions(String authToken,String name, int userId, int page, HomeModelCallbacks homeModelCallbacks) {
        // Suggestions come back through onSuggestionsSuccess or onSuggestionsFailed.
        peopleRepository.getUsersSuggestions(authToken,name,userId,page,homeModelCallbacks);
    }


}
