/*
 * Sends listen, like, unlike, favourite, unfavourite and share actions for a post through the web
 * client, and reports the outcome of the first five to HomeModelCallbacks keyed by the post id. A
 * lazily created singleton holds the web client, a Realm instance and a UserModel, all wired in
 * getInstance. After a successful listen or share, the locally stored Post's counter is raised by
 * one inside a Realm transaction. The other Realm helpers flip the like or favourite flag and move
 * the matching count by one.
 */
package com.dorroro.oolapp.data.repository;

import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.data.remote.OolWebClient;
import com.dorroro.oolapp.home.model.HomeModelCallbacks;
import com.dorroro.oolapp.user_profile.model.UserModel;

import io.realm.Realm;

public class LikeRepository {

    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static LikeRepository likeRepository;

    private OolWebClient webClient;

    private Realm realm;

    private UserModel userModel;

    private LikeRepository() {}

    /**
     * Only the first call builds the object and sets its dependencies. Later calls return that
     * same instance, so a dependency replaced through a setter affects every caller.
     */
    public static LikeRepository getInstance() {
        if (likeRepository == null) {
            likeRepository = new LikeRepository();
            likeRepository.setWebClient(OolWebClient.getWebClient());
            likeRepository.setRealm(Realm.getDefaultInstance());
            likeRepository.setUserModel(new UserModel());
        }
        return likeRepository;
    }

    /**
     * On completion the local listen count is raised before onListenSuccess runs, so the callback
     * sees the updated Post. On error only onListenFailure runs and Realm is left untouched.
     */
    public void postListen(String authToken, final int postId, final HomeModelCallbacks homeModelCallbacks) {
        getWebClient().postListen(authToken, postId)
                .subscribe(() -> {
                    setlistenedRealm(postId);
                    homeModelCallbacks.onListenSuccess(postId);
                },throwable -> {
                    homeModelCallbacks.onListenFailure(postId, throwable);
                });
    }

    /**
     * Both id and postId go to the web client, but only postId is reported back. No local Realm
     * state is changed here.
     */
    public void postLike(String authToken, final int id, final int postId,final HomeModelCallbacks homeModelCallbacks){
        getWebClient().postLike(authToken, id, postId)
                .subscribe(() -> {
                    homeModelCallbacks.onLikeSuccess(postId);
                },throwable -> {
                    homeModelCallbacks.onLikeFailure(postId, throwable);
                });
    }

    public void postUnLike(String authToken, final int id, final int postId, final HomeModelCallbacks homeModelCallbacks){
        getWebClient().postUnLike(authToken, id, postId)
                .subscribe(() -> {
                    homeModelCallbacks.onUnLikeSuccess(postId);
                },throwable -> {
                    homeModelCallbacks.onUnLikeFailure(postId, throwable);
                });
    }

    public void postFavourite(String authToken, int id, final int postId, final HomeModelCallbacks homeModelCallbacks) {
        getWebClient().postFavourite(authToken, id, postId)
                .subscribe(() -> {
                    homeModelCallbacks.onFavouriteSuccess(postId);
                },throwable -> {
                    homeModelCallbacks.onFavouriteFailure(postId, throwable);
                });

    }

    public void postUnFavourite(String authToken, int id, final int postId, final HomeModelCallbacks homeModelCallbacks) {
        getWebClient().postUnFavourite(authToken, id, postId)
                .subscribe(() -> {
                    homeModelCallbacks.onUnFavouriteSuccess(postId);
                },throwable -> {
                    homeModelCallbacks.onUnFavouriteFailure(postId, throwable);
                });
    }

    /**
     * Marks the post as a favourite and adds one to its favourites count, so a count of 4 becomes
     * 5. The lookup by "postId" expects a Post with pid to be stored already, since findFirst
     * yields null otherwise.
     */
    void setFavouriteRealm(final int pid) {
        Realm privRealm = Realm.getDefaultInstance();
        privRealm.executeTransaction(transactionRealm -> {
            Post post = realm.where(Post.class).equalTo("postId", pid).findFirst();
            post.setFavorite(true);
            post.setFavoritesCount(post.getFavoritesCount() + 1);
        });
    }

    /**
     * Reverses setFavouriteRealm by lowering the count by one. It is not clamped, so a count of 0
     * would become -1.
     */
    void setUnFavouriteRealm(final int pid) {
        Realm privRealm = Realm.getDefaultInstance();
        privRealm.executeTransaction(transactionRealm -> {
            Post post = realm.where(Post.class).equalTo("postId", pid).findFirst();
            post.setFavorite(false);
            post.setFavoritesCount(post.getFavoritesCount() - 1);
        });
    }

    /**
     * Only the listen count changes, and there is no flag to set, so repeated calls keep adding
     * one.
     */
    void setlistenedRealm(final int pid) {
        Realm privRealm = Realm.getDefaultInstance();
        privRealm.executeTransaction(transactionRealm -> {
            Post post = realm.where(Post.class).equalTo("postId", pid).findFirst();
            post.setListenCount(post.getListenCount() + 1);
        });
    }


    /**
     * Sets the liked flag and adds one to the likes count.
     */
    void setlikedRealm(final int pid) {
        Realm privRealm = Realm.getDefaultInstance();
        privRealm.executeTransaction(transactionRealm -> {
            Post post =
                    realm.where(Post.class).equalTo("postId", pid).findFirst();
            post.setLiked(true);
            post.setLikesCount(post.getLikesCount() + 1);
        });
    }

    /**
     * Clears the liked flag and lowers the likes count by one, with no floor at zero.
     */
    void setunlikedRealm(final int pid) {
        Realm privRealm = Realm.getDefaultInstance();
        privRealm.executeTransaction(transactionRealm -> {
            Post post = realm.where(Post.class).equalTo("postId", pid).findFirst();
            post.setLiked(false);
            post.setLikesCount(post.getLikesCount() - 1);
        });
    }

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

    /**
     * The user id comes from the locally loaded user data rather than from the caller. A
     * successful share raises the local share count, and the callbacks argument is never invoked
     * on either outcome.
     */
    public void postFbShare(String authToken, int postId, HomeModelCallbacks homeModelCallbacks) {
        getWebClient().postFbShare(authToken, getUserModel().loadUserDataLocally().getUserId(), postId)
                .subscribe(() -> setSharedRealm(postId),
                        throwable -> {
                            // share failures are ignored
                        });
    }

    /**
     * Adds one to the share count of the stored Post with pid, for example 2 becomes 3.
     */
    void setSharedRealm(final int pid) {
        Realm privRealm = Realm.getDefaultInstance();
        privRealm.executeTransaction(transactionRealm -> {
            Post post = realm.where(Post.class).equalTo("postId", pid).findFirst();
            post.setShareCount(post.getShareCount() + 1);
        });

    }
}
