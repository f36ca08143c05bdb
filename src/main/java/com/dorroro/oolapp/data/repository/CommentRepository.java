/*
 * Sends, fetches and locally stores comments on posts. getInstance lazily builds one shared
 * instance and wires in the web client, the default Realm and a UserModel, which the other methods
 * reach through the getters or fields. Text and voice comments both end in saveCommentData, which
 * posts to the server and reports through HomeModelCallbacks. A voice comment first uploads its
 * file to S3 and is posted only after that upload completes. saveCommentLocally writes a comment
 * into the Realm copy of a post and keeps that stored list short.
 */
package com.dorroro.oolapp.data.repository;

import com.dorroro.oolapp.data.models.Comment;
import com.dorroro.oolapp.data.models.CommentsResponse;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.data.remote.OolWebClient;
import com.dorroro.oolapp.home.model.CommentModelCallbacks;
import com.dorroro.oolapp.home.model.HomeModelCallbacks;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.util.AmazonS3FileUtil;
import com.dorroro.oolapp.util.AmazonS3FilesListCallbacks;
import com.dorroro.oolapp.util.MyIntegerRealm;
import com.dorroro.oolapp.util.Utility;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;
import io.realm.Realm;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CommentRepository {
    private static CommentRepository commentRepository;
    private OolWebClient webClient;
    private Realm realm;
    private UserModel userModel;

    private CommentRepository() {
    }

    /**
     * The setters run only on the first call. Every later call returns the same object, carrying
     * whatever dependencies were last set on it.
     */
    public static CommentRepository getInstance() {
        if (commentRepository == null) {
            commentRepository = new CommentRepository();
            commentRepository.setWebClient(OolWebClient.getWebClient());
            commentRepository.setRealm(Realm.getDefaultInstance());
            commentRepository.setUserModel(new UserModel());

        }
        return commentRepository;
    }

    /**
     * The page response is mapped to its comment list, and each list emitted reaches
     * onCommentsLoaded. Any error from the request or the mapping goes to onCommentsLoadingFailed.
     * No scheduler is chosen here, so the callbacks run on whatever thread the web client's
     * observable uses.
     */
    public void getComments(String authToken, int postId, int currentPage, final CommentModelCallbacks commentModelCallbacks) {
        Observable<List<Comment>> responseObservable = getWebClient().getComments(authToken, postId, currentPage)
                .flatMap(new Function<CommentsResponse, ObservableSource<List<Comment>>>() {
                    @Override
                    public ObservableSource<List<Comment>> apply(final CommentsResponse commentsResponse) {
                        return new ObservableSource<List<Comment>>() {
                            @Override
                            public void subscribe(Observer<? super List<Comment>> observer) {
                                observer.onNext(commentsResponse.getComments());
                            }
                        };
                    }
                });
        responseObservable.subscribe(comments -> commentModelCallbacks.onCommentsLoaded(comments), e -> commentModelCallbacks.onCommentsLoadingFailed(e));
    }

    /**
     * This is the plain text path: the voice flag is false and the voice URL is an empty string.
     */
    public void postComment(String authToken, int id, final int postId, final String comment, final HomeModelCallbacks homeModelCallbacks, final ArrayList<MyIntegerRealm> mentionedUserLists) {

        saveCommentData(authToken, id, postId, comment, homeModelCallbacks, false, "", mentionedUserLists);
    }

    /**
     * The file is keyed by its identifier for the upload, but the comment is then posted with
     * voice.getName() as its voice URL, not that key. Upload errors and a FileNotFoundException
     * from uploadFileList are both reported through onCommentSaveFailure. In both cases the
     * exception's cause is passed, not the exception itself.
     */
    public void postVoiceComment(final String authToken, final int id, final int postId, final String comment, final HomeModelCallbacks homeModelCallbacks, final File voice, AmazonS3FileUtil amazonS3FileUtil, final ArrayList<MyIntegerRealm> mentionedUserLists) {
        Map<String, File> uploadMap = new HashMap<>();
        String ool_identifier = Utility.getFileIdentifier(voice);
        uploadMap.put(ool_identifier, voice);

        try {
            amazonS3FileUtil.uploadFileList(uploadMap, new AmazonS3FilesListCallbacks() {
                @Override
                public void onComplete(Map<String, File> filesListMap) {
                    saveCommentData(authToken, id, postId, comment, homeModelCallbacks, true, voice.getName(), mentionedUserLists);

                }

                @Override
                public void onError(Exception exception) {
                    homeModelCallbacks.onCommentSaveFailure(exception.getCause());
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            homeModelCallbacks.onCommentSaveFailure(e.getCause());
        }

    }

    /**
     * Builds the Comment sent to the server. Mentions are copied one by one into its own list, and
     * the voice URL is set only when voice is true. On success, the caller's mentionedUserLists is
     * cleared before onCommentSaveSuccess, so the list passed in is emptied in place. On failure
     * it is left untouched.
     */
    void saveCommentData(String authToken, int id, int postId, String comment, final HomeModelCallbacks homeModelCallbacks, boolean voice, String voiceurl, final ArrayList<MyIntegerRealm> mentionedUserLists) {
        Comment newComment = new Comment(comment);
        newComment.setVoiceCommentFlag(voice);
        for (int i = 0; i < mentionedUserLists.size(); i++) {
            newComment.getMentionedUsers().add(mentionedUserLists.get(i));
        }
        if (voice) {
            newComment.setVoiceUrl(voiceurl);
        }

        Completable completable = getWebClient().postComment(authToken, id, postId, newComment);
        completable.subscribe(() -> {
            mentionedUserLists.clear();
            homeModelCallbacks.onCommentSaveSuccess(postId, newComment);
        }, homeModelCallbacks::onCommentSaveFailure);
    }

    /**
     * Fills in the fields the server would otherwise set: creation time is now, the id is a random
     * number from 0 to 999, and the UserDto is built from the user stored locally. A post with
     * this postId must already exist in Realm.
     */
    public void saveCommentLocally(int postId, Comment comment) {
        User currentUser = getUserModel().loadUserDataLocally();
        comment.setCreationDate(new Date());
        comment.setCommentId(new Random().nextInt(1000));
        comment.setUserDto(new UserDto(currentUser.getUserId(), currentUser.getFName(), currentUser.getLName(), currentUser.getPictureLocation(), currentUser.isFirend(), currentUser.getUsername()));

        // The post is looked up outside the transaction, and the same managed object is then
        // changed inside it.
        Post post = realm.where(Post.class).equalTo("postId", postId).findFirst();

        // keep only the latest stored comment (as a copy) before appending the new one
        realm.executeTransaction(transactionRealm -> {
            // The managed last comment is deleted by deleteAllFromRealm, so its text, date, user,
            // id and voice are copied into the unmanaged lastCopy first. Its mentions are not carried
            // over. Example: with 3 stored comments the list becomes [copy of 3rd, new];
            // with 0 or 1 stored, the new one is just appended.
            if (post.getComments().size() >= 2) {
                Comment last = post.getComments().last();
                Comment lastCopy = new Comment(last.getCommentText());
                lastCopy.setCreationDate(last.getCreationDate());
                lastCopy.setUserDto(last.getUserDto());
                lastCopy.setVoiceCommentFlag(last.getVoiceCommentFlag());
                lastCopy.setVoiceUrl(last.getVoiceUrl());
                lastCopy.setCommentId(last.getCommentId());
                post.getComments().deleteAllFromRealm();
                post.getComments().add(lastCopy);
            }
            post.getComments().add(comment);
        });
    }

    /**
     * getInstance uses these setters to inject dependencies. Calling one later replaces the
     * dependency for every user of the shared instance.
     */
    public void setWebClient(OolWebClient webClient) {
        this.webClient = webClient;
    }

    public OolWebClient getWebClient() {
        return webClient;
    }

    public void setRealm(Realm realm) {
        this.realm = realm;
    }

    public Realm getRealm() {
        return realm;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

}
