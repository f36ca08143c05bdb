/*
 * Loads posts for the home feed, tag searches, profile lists, favourites and single-post views
 * from the web client, and saves new posts remotely, reporting every outcome through
 * caller-supplied callbacks. A lazily created singleton holds the web client and a default Realm.
 * Private helpers unwrap each remote response into a plain post list before the public methods
 * subscribe. Only the feed touches local storage: fetched posts are written into Realm, and when
 * the fetch fails the first page of cached posts is served instead.
 */
package com.dorroro.oolapp.data.repository;

import android.support.annotation.Nullable;

import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.data.remote.OolWebClient;
import com.dorroro.oolapp.home.model.PostModelCallback;
import com.dorroro.oolapp.recording.presenter.RecordOolModelCallbacks;
import com.dorroro.oolapp.user_profile.AllOolsModelCallback;
import com.dorroro.oolapp.user_profile.AnotherAllOolsModelCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class PostRepository {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PostRepository postRepository;
    private OolWebClient webClient;
    private Realm realm;

    private PostRepository() {
    }

    /**
     * The first call creates the repository and wires in the web client and a default Realm. Later
     * calls return that same object, though either dependency can still be swapped through the
     * setters.
     */
    public static PostRepository getInstance() {
        if (postRepository == null) {
            postRepository = new PostRepository();
            postRepository.setWebClient(OolWebClient.getWebClient());
            // A Realm instance is bound to the thread that opened it, so getPost must run on the
            // thread that made the first getInstance call.
            postRepository.setRealm(Realm.getDefaultInstance());

        }
        return postRepository;
    }

    public Post getPost(int userId, int postId) {
        // Matches on both the owner and the post id. Realm's findFirst returns null when no cached
        // post matches.
        return getRealm().where(Post.class).equalTo("userId", userId).equalTo("postId", postId).findFirst();
    }

    public void getPosts(String authToken, int userId, int page, PostModelCallback postModelCallback) {
        Observable<List<Post>> remoteObservable = getRemotePostsObservable(authToken, userId, page);
        // The work runs on the io scheduler, but observeOn comes before map. So refreshPostsCache,
        // and its Realm write, runs on the main thread.
        remoteObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(posts -> refreshPostsCache(posts))
                // Falls back to the cached posts when the remote request fails; with none cached the
                // failure goes on to the callback.
                .onErrorResumeNext(throwable -> {
                    // Only page 1 can come from the cache. For any later page this yields null,
                    // and the original error reaches onPostsLoadFailure.
                    Observable<List<Post>> localPostsObservable = getLocalPostsObservable(userId, page, 10);
                    return localPostsObservable != null ? localPostsObservable : Observable.error(throwable);
                })
                .subscribe(posts -> postModelCallback.onPostsLoadFinished(posts),
                        throwable -> {
                            throwable.printStackTrace();
                            postModelCallback.onPostsLoadFailure();
                        });

    }

    /**
     * Unlike getPosts, this method has no cache fallback; a failure is printed and the callback is
     * told.
     */
    public void getTagPosts(String authToken, int userId, String tag, int page, PostModelCallback postModelCallback) {
        // The web client takes the user id as a string here, as it does for the other list
        // requests.
        Observable<List<Post>> remoteObservable = getRemoteTagPostsObservable(authToken, String.valueOf(userId), tag, page);
        remoteObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(posts -> postModelCallback.onPostsLoadFinished(posts),
                        throwable -> {
                            throwable.printStackTrace();
                            postModelCallback.onPostsLoadFailure();
                        });

    }

    /**
     * The requested userId is passed back with the posts, so the callback knows whose list
     * arrived.
     */
    public void getAllOolsPosts(String authToken, int userId, int page, AllOolsModelCallback allOolsModelCallback) {
        Observable<List<Post>> remoteObservable = getRemoteProfilePostsObservable(authToken, userId, page);
        remoteObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(posts -> allOolsModelCallback.onPostsLoadFinished(posts, userId),
                        throwable -> allOolsModelCallback.onPostsLoadFailed(throwable));
    }

    public void getAnotherAllOolsPosts(String authToken, int userId, int page, AnotherAllOolsModelCallback allOolsModelCallback) {
        Observable<List<Post>> remoteObservable = getRemoteProfilePostsObservable(authToken, userId, page);
        remoteObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(posts -> allOolsModelCallback.onPostsLoadFinished(posts, userId),
                        throwable -> allOolsModelCallback.onPostsLoadFailed(throwable));
    }



    /**
     * Same request shape as the profile posts, but the results go to the callback's
     * favourite-specific methods.
     */
    public void getAllOolsFavouritesPosts(String authToken, int userId, int page, AllOolsModelCallback allOolsModelCallback) {
        Observable<List<Post>> remoteObservable = getRemoteFavouritePostsObservable(authToken, userId, page);
        remoteObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(posts -> allOolsModelCallback.onFavPostsLoadFinished(posts, userId),
                        throwable -> allOolsModelCallback.onFavPostsLoadFailed(throwable));
    }

    public void getAnotherAllOolsFavouritesPosts(String authToken, int userId, int page, AnotherAllOolsModelCallback allOolsModelCallback) {
        Observable<List<Post>> remoteObservable = getRemoteFavouritePostsObservable(authToken, userId, page);
        remoteObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(posts -> allOolsModelCallback.onFavPostsLoadFinished(posts, userId),
                        throwable -> allOolsModelCallback.onFavPostsLoadFailed(throwable));
    }

    /**
     * No schedulers are set, so both the request and the callback run on whatever thread the web
     * client's observable uses.
     */
    public void getSinglePost(String authToken, int postId, int userid, PostModelCallback postModelCallback) {
        Observable<Post> remoteObservable = getWebClient().getSinglePost(authToken, postId, userid);
        remoteObservable
                .subscribe(post -> postModelCallback.onSinglePostLoadFinished(post),
                        throwable -> postModelCallback.onSinglePostLoadFailed(throwable));
    }

    private Observable<List<Post>> getRemotePostsObservable(String auth_token, int userId, int page) {
        // Each response is unwrapped into a single emission of its post list. The other remote
        // helpers do the same for their own endpoints.
        return getWebClient().getPosts(auth_token, String.valueOf(userId), page)
                .flatMap(newsFeedResponse -> observer -> observer.onNext(newsFeedResponse.getPosts()));
    }

    private Observable<List<Post>> getRemoteProfilePostsObservable(String auth_token, int user_id, int page) {
        return getWebClient().getProfilePosts(auth_token, String.valueOf(user_id), page)
                .flatMap(newsFeedResponse -> observer -> {
                    observer.onNext(newsFeedResponse.getPosts());
                });
    }

    private Observable<List<Post>> getRemoteFavouritePostsObservable(String auth_token, int user_id, int page) {
        return getWebClient().getFavouritePosts(auth_token, String.valueOf(user_id), page)
                .flatMap(newsFeedResponse -> observer -> {
                    observer.onNext(newsFeedResponse.getPosts());
                });
    }

    private Observable<List<Post>> getRemoteTagPostsObservable(String auth_token, String id, String tag, int page) {
        return getWebClient().getTagPosts(auth_token, id, tag, page)
                .flatMap(newsFeedResponse -> observer -> {
                    observer.onNext(newsFeedResponse.getPosts());
                });
    }

    @Nullable
    private Observable<List<Post>> getLocalPostsObservable(int userId, int currentPage, int perPage) {
        // This opens its own default instance on the calling thread, which is the main thread when
        // reached from getPosts.
        Realm privRealm = Realm.getDefaultInstance();
        List<Post> posts = new ArrayList<Post>();


        // Returns the newest posts first, ordered by postId descending, capped at 10. It reads
        // every cached Post, not only those of userId. For example, 4 cached posts give all 4, and
        // 25 give the 10 with the highest ids.
        if(currentPage==1) {
            int count = (int) privRealm.where(Post.class).count();

            if(count < 10) {
                posts = privRealm.where(Post.class).findAllSorted("postId", Sort.DESCENDING).subList(0, count);
            } else {
                posts = privRealm.where(Post.class).findAllSorted("postId", Sort.DESCENDING).subList(0, 10);
            }
        }

        // Returns null rather than an empty Observable, which lets getPosts fall back to the
        // original error when nothing is cached.
        return posts.size() == 0 ? null : Observable.just(posts);
    }

    /**
     * A save the server refuses, or one that fails on the way, is reported through
     * onPostSaveFailure; a failure on the way is also printed.
     */
    public void savePostRemotely(String authToken, Post post, RecordOolModelCallbacks recordModelCallbacks) {
        // The request runs without a scheduler set, so the callbacks fire on the web client's
        // thread.
        getWebClient().savePost(authToken, post).subscribe(postResponse -> {
            if (postResponse.isSuccessful())
                recordModelCallbacks.onPostSaveSuccess();
            else
                recordModelCallbacks.onPostSaveFailure();
        }, throwable -> {
            throwable.printStackTrace();
            recordModelCallbacks.onPostSaveFailure();
        });
    }

    /**
     * Posts are upserted in a single transaction: copyToRealmOrUpdate inserts new posts and
     * overwrites those whose primary key already exists. The returned list holds the managed
     * copies from this thread's Realm, so it must stay on this thread.
     */
    public List<Post> refreshPostsCache(List<Post> posts) {
        Realm privRealm = Realm.getDefaultInstance();
        final List<Post> result = new ArrayList<>();
        privRealm.executeTransaction(new Realm.Transaction() {
                                         @Override
                                         public void execute(Realm realm) {
                                             result.addAll(realm.copyToRealmOrUpdate(posts));

                                         }
                                     }
        );
        return result;
    }

    /**
     * Replaces the client set by getInstance, and every later request uses the new one.
     */
    public void setWebClient(OolWebClient webClient) {
        this.webClient = webClient;
    }

    public OolWebClient getWebClient() {
        return this.webClient;
    }

    /**
     * Replaces only the instance getPost reads. The cache write and fallback read open their own
     * default instances.
     */
    public void setRealm(Realm realm) {
        this.realm = realm;
    }

    public Realm getRealm() {
        return this.realm;
    }
}
