/*
 * Gives the app one shared entry point to the backend, building a single Retrofit instance on
 * first use and adapting the endpoint interface into Rx streams. The Retrofit setup combines a
 * base URL from the build config, an OkHttp client whose logging interceptor records full request
 * and response bodies in every build type except "release", a Gson JSON converter and an RxJava2
 * call adapter. Most wrapper methods add subscribeOn(Schedulers.io()) and
 * observeOn(AndroidSchedulers.mainThread()), so the request runs on a background thread and
 * results reach subscribers on the Android main thread. The four feed methods getPosts,
 * getProfilePosts, getFavouritePosts and getTagPosts return the stream unscheduled. A few wrappers
 * also build request bodies or supply fixed arguments such as an empty token or page 1.
 */
package com.dorroro.oolapp.data.remote;

import com.google.gson.GsonBuilder;
import com.dorroro.oolapp.BuildConfig;
import com.dorroro.oolapp.data.models.Comment;
import com.dorroro.oolapp.data.models.CommentsResponse;
import com.dorroro.oolapp.data.models.NewsFeedResponse;
import com.dorroro.oolapp.data.models.NotificationsResponse;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.UserContactsDto;
import com.dorroro.oolapp.data.models.UsersResponse;
import com.dorroro.oolapp.data.models.UsersToFollowReponse;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class OolWebClient {
    /**
     * Read once when the class is initialized; Retrofit rejects a base URL that has path segments
     * but does not end in "/".
     */
    private static final String BASE_URL = BuildConfig.API_URL;
    /**
     * Built once in the constructor, so every call shares the same Retrofit instance and OkHttp
     * client, including its connection pool.
     */
    private OolEndPoint oOlEndPoint;
    private static OolWebClient webClient;

    /**
     * Private, so getWebClient is the only way to obtain an instance.
     */
    private OolWebClient() {
        Retrofit retrofit = createRetrofitBuilder().build();
        oOlEndPoint = retrofit.create(OolEndPoint.class);
    }

    /**
     * The first call builds the client, and every later call returns the same object without
     * rebuilding Retrofit.
     */
    public static OolWebClient getWebClient() {
        if (webClient == null) {
            webClient = new OolWebClient();
        }
        return webClient;
    }

    /**
     * Returns the builder, not the built Retrofit, so the caller decides when to call build(). The
     * logging level depends on an exact match of BUILD_TYPE with "release": BODY logs request and
     * response lines, headers and bodies, while NONE logs nothing.
     */
    private Retrofit.Builder createRetrofitBuilder() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        if (BuildConfig.BUILD_TYPE.equals("release")) {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        } else {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        // Added with addInterceptor, so it runs once per call as an application interceptor,
        // before redirects and retries.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor).build();

        // Gson with default settings; any custom field naming or date handling for the models
        // would have to be configured on this builder.
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Without the RxJava2 call adapter, Retrofit could not turn the endpoint's Observable and
        // Completable return types into calls. Without the Gson converter, it could not serialize
        // bodies or decode models.
        return new Retrofit.Builder().baseUrl(BASE_URL).client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()));
    }


    /**
     * Typical wrapper: subscribeOn moves the blocking HTTP call to the io scheduler, and observeOn
     * delivers onNext and onError on the main thread so UI code can react directly. Nothing is
     * sent until the stream is subscribed.
     */
    public Observable<User> createOrRetrieveUserToken(String accessToken) {
        return oOlEndPoint.createOrRetrieveUserToken(accessToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Copies the five fields onto a new User that becomes the JSON body, and passes an empty
     * string as the token.
     */
    public Observable<User> signup(String email, String password, String username, String fname, String lname) {
        User user = new User();
        user.setEmail(email);
        user.setPassword(password);
        user.setfName(fname);
        user.setlName(lname);
        user.setUsername(username);
        return oOlEndPoint.signup("", user).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only email and password are set on the User body, and an empty string is sent as the token.
     */
    public Observable<User> login(String email, String password) {
        User user = new User();
        user.setEmail(email);
        user.setPassword(password);
        return oOlEndPoint.login("", user).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<User> getUserData(String userID, String auth) {
        return oOlEndPoint.getUserProfileData(userID, auth).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<User> getOtherUserData(String viewer_id, String viewee_id, String auth) {
        return oOlEndPoint.getOtherUserProfile(viewer_id, viewee_id, auth)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The wrapper takes after_link first and user_id second, then passes them to the endpoint in
     * the opposite order.
     */
    public Observable<UsersResponse> getAllFbFriendsHaveOoLAccount(String after_link, long user_id, String auth) {
        return oOlEndPoint.getAllFbFriendsHaveOoLAccount(user_id, after_link, auth)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes through the unparsed ResponseBody of the profile update.
     */
    public Observable<ResponseBody> editUserProfile(int userID, String auth, User userData) {
        return oOlEndPoint.modifyUserProfile(userID, auth, userData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Because the result is wrapped in Response, an error status such as 400 arrives in onNext
     * rather than onError, so the caller must check the response itself. Network failures still
     * arrive in onError.
     */
    public Observable<Response<Post>> savePost(String authToken, Post post) {
        return oOlEndPoint.createPost(authToken, post).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * No schedulers are applied, so the request runs on whatever thread subscribes. On Android, a
     * subscription on the main thread would attempt network I/O there, so callers add their own
     * subscribeOn.
     */
    public Observable<NewsFeedResponse> getPosts(String authToken, String id, int page) {
        return oOlEndPoint.getPosts(authToken, id, page);
    }

    /**
     * Like getPosts, this returns the stream without schedulers.
     */
    public Observable<NewsFeedResponse> getProfilePosts(String authToken, String id, int page) {
        return oOlEndPoint.getProfilePosts(authToken, id, page);
    }

    /**
     * Unscheduled as well; the String id fills the favorites path.
     */
    public Observable<NewsFeedResponse> getFavouritePosts(String authToken, String id, int page) {
        return oOlEndPoint.getFavouritePosts(authToken, id, page);
    }

    /**
     * Unscheduled; the tag is sent as the hashtag query parameter of the hashtagPosts endpoint.
     */
    public Observable<NewsFeedResponse> getTagPosts(String authToken, String id, String tag, int page) {
        return oOlEndPoint.getTagPosts(authToken, id, tag, page);
    }

    /**
     * Calls the user-scoped getSinglePostnew, not getSinglePost, so the user id becomes part of
     * the request path.
     */
    public Observable<Post> getSinglePost(String authToken, int postId, int userid) {
        return oOlEndPoint.getSinglePostnew(authToken, postId, userid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<CommentsResponse> getComments(String authToken, int id, int page) {
        return oOlEndPoint.getComments(authToken, id, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The Comment is serialized as the request body, and subscribers learn only whether the post
     * succeeded.
     */
    public Completable postComment(String authToken, int id, int postId, Comment body) {
        return oOlEndPoint.postComment(authToken, id, postId, body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only the post id is sent.
     */
    public Completable postListen(String authToken, int postId) {
        return oOlEndPoint.postListen(authToken, postId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The user id and post id fill the shareOnFB path.
     */
    public Completable postFbShare(String authToken, int userId, int postId) {
        return oOlEndPoint.postFbShare(authToken, userId, postId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable postLike(String authToken, int id, int postId) {
        return oOlEndPoint.postLike(authToken, id, postId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable postUnLike(String authToken, int id, int postId) {
        return oOlEndPoint.postUnLike(authToken, id, postId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable postFavourite(String authToken, int id, int postId) {
        return oOlEndPoint.postFavourite(authToken, id, postId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable postUnFavourite(String authToken, int id, int postId) {
        return oOlEndPoint.postUnFavourite(authToken, id, postId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The whole User is sent as the body of the password change.
     */
    public Completable changePassword(String authToken, User user) {
        return oOlEndPoint.changepassword(authToken, user).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The token and user id are sent as query parameters of a PUT request.
     */
    public Completable updatefbtoken(String authToken, String fb_token, long userId) {
        return oOlEndPoint.updatefbtoken(authToken, fb_token, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes an empty string as the token, and the email goes in the query string.
     */
    public Completable forgetPassword(String email) {
        return oOlEndPoint.forgetPassword("", email).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The first id is the acting user and followeeId the user to follow, in the same order as the
     * endpoint.
     */
    public Completable followUser(String authToken, int id, int followeeId) {
        return oOlEndPoint.followUser(authToken, id, followeeId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable logoutUser(String authToken, int id) {
        return oOlEndPoint.logoutUser(authToken, id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable notifyAllFbFriendsWithNewJoinedUser(String authToken, int id) {
        return oOlEndPoint.notifyAllFbFriendsWithNewJoinedUser(authToken, id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The followee is identified by a Facebook id string.
     */
    public Completable followFbUser(String authToken, int id, String followeeFbId) {
        return oOlEndPoint.followFbUser(authToken, id, followeeFbId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Completable unFollowUser(String authToken, int id, int followeeId) {
        return oOlEndPoint.unFollowUser(authToken, id, followeeId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Hits the allSeen endpoint for the given user id.
     */
    public Completable resetSeen(String authToken, int id) {
        return oOlEndPoint.resetSeen(authToken, id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The list is passed through unchanged and sent as a JSON array, one object per map.
     */
    public Completable followFbUsersList(String authToken, int id, ArrayList<Map<String, String>> followeeFbIDs) {
        return oOlEndPoint.followFbUsersList(authToken, id, followeeFbIDs).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UsersToFollowReponse> getUsersToFollow(String authToken, int id, int page) {
        return oOlEndPoint.getUsersToFollow(authToken, id, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UsersToFollowReponse> getFollowers(String authToken, int id, int page) {
        return oOlEndPoint.getUserFollowers(authToken, id, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UsersToFollowReponse> getFollowing(String authToken, int id, int page) {
        return oOlEndPoint.getUserFollowing(authToken, id, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The wrapper takes name before userid and reorders them for the endpoint, where userid fills
     * the path and name goes into the query.
     */
    public Observable<UsersToFollowReponse> searchUsersToFollow(String authToken, String name, int userid, int page) {
        return oOlEndPoint.searchUsersToFollow(authToken, userid, name, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Always requests page 1, so the upload returns the first page. Later pages come from
     * getNextUserContacts, starting with page 2.
     */
    public Observable<UsersToFollowReponse> sendContactsAndGetBack(UserContactsDto userContactsDto, String authToken) {
        return oOlEndPoint.sendContactsAndGetBack(authToken, userContactsDto, 1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The arguments arrive as userId, pageNumber, authToken and are reordered to the endpoint's
     * token-first signature.
     */
    public Observable<UsersToFollowReponse> getNextUserContacts(int userId, int pageNumber, String authToken) {
        return oOlEndPoint.getNextUserContacts(authToken, userId, pageNumber).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<String>> getTags(String authToken, int page) {
        return oOlEndPoint.getTags(authToken, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The tag text goes into the hashtag query parameter, and the result is a page of matching tag
     * strings.
     */
    public Observable<List<String>> searchTags(String authToken, String tag, int page) {
        return oOlEndPoint.searchTags(authToken, tag, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UsersToFollowReponse> getCelebrities(String authToken, int page) {
        return oOlEndPoint.getCelebrities(authToken, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The map is sent as a JSON object in a PUT body.
     */
    public Completable sendFirebaseAppToken(String authToken, Map<String, Object> appTokenDto) {
        return oOlEndPoint.sendFirebaseAppToken(authToken, appTokenDto).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<NotificationsResponse> getNotifications(String authToken, int id, int page) {
        return oOlEndPoint.getNotifications(authToken, id, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requests the unseen_count path and emits the single integer that the server returns.
     */
    public Observable<Integer> getSeenNotificationsCount(String authToken, int id) {
        return oOlEndPoint.getSeenNotificationsCount(authToken, id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
