/*
 * Declares the backend HTTP API as a Retrofit service interface, which Retrofit turns into a
 * working implementation at runtime from the annotations alone. Each method maps to one request:
 * @Path arguments fill the braces in the path, @Query arguments become query-string pairs, @Body
 * objects are serialized by the converter the client installs, and most calls carry a token in the
 * x-auth-token header. Methods returning Observable emit the decoded model, Completable methods
 * only signal success or failure, and createPost wraps its result in Response so the status code
 * reaches the caller even on an error reply. Paged listings take a page number as a query
 * parameter.
 */
package com.dorroro.oolapp.data.remote;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths that begin with "/" resolve against the host root of the base URL and drop any path the
 * base URL has, while the relative "users/login/fb" of the form-encoded Facebook login is appended
 * to the base URL's own path, so changing the base URL affects the two kinds differently.
 */
public interface OolEndPoint {
    //Signup/Login
    @FormUrlEncoded
    @POST("users/login/fb")
    Observable<User> createOrRetrieveUserToken(@Field("access_token") String accessToken);

    /**
     * The User body is sent as JSON, so only the fields set on it by the caller carry values; the
     * web client passes an empty string as the token here.
     */
    @POST("/ool/api/v1/users/signup")
    Observable<User> signup(@Header("x-auth-token") String auth, @Body User body);

    @POST("/ool/api/v1/users/login")
    Observable<User> login(@Header("x-auth-token") String auth, @Body User body);

    //profile
    @GET("/ool/api/v1/users/{id}/basic_profile")
    Observable<User> getUserProfileData(@Path("id") String id, @Header("x-auth-token") String auth);

    /**
     * Retrofit fills path segments by annotation name, not by argument position, and URL-encodes
     * each string it inserts.
     */
    @GET("/ool/api/v1/users/{viewer_id}/profile/{viewee_id}")
    Observable<User> getOtherUserProfile(@Path("viewer_id") String viewer_id, @Path("viewee_id") String viewee_id,
                                         @Header("x-auth-token") String auth);

    @GET("/ool/api/v1/users/{user_id}/getAllFbFriendsHaveOoLAccount")
    Observable<UsersResponse> getAllFbFriendsHaveOoLAccount(@Path("user_id") long user_id,
                                                            @Query("after_link") String after_link,
                                                            @Header("x-auth-token") String auth);

    /**
     * Returns the raw ResponseBody, so the reply is handed over unparsed; the id is an int here
     * although the GET on the same path takes a String.
     */
    @PUT("/ool/api/v1/users/{id}/basic_profile")
    Observable<ResponseBody> modifyUserProfile(@Path("id") int id, @Header("x-auth-token") String auth,
                                               @Body User userData);

    /**
     * Both values travel in the query string, not in a body; as a Completable, any reply content
     * is discarded and only completion or an error is reported.
     */
    @PUT("/ool/api/v1/users/fbToken")
    Completable updatefbtoken(@Header("x-auth-token") String auth, @Query("fb_token") String
            fbToken, @Query("userId") long userId);

    @POST("/ool/api/v1/users/passwordChange")
    Completable changepassword(@Header("x-auth-token") String auth, @Body User userData);

    @POST("/ool/api/v1/users/forgetPassword")
    Completable forgetPassword(@Header("x-auth-token") String auth, @Query("email") String email);

    /**
     * The follower id goes in the path and the followee id in the query, so swapping the two
     * arguments would follow in the opposite direction.
     */
    @POST("/ool/api/v1/users/{id}/followUser")
    Completable followUser(@Header("x-auth-token") String auth, @Path("id") int id, @Query("followee_id") int followeeId);

    @POST("/ool/api/v1/users/{id}/unfollowUser")
    Completable unFollowUser(@Header("x-auth-token") String auth, @Path("id") int id, @Query("followee_id") int followeeId);

    /**
     * A GET request that still returns Completable: success means a successful status, and the
     * response body is ignored.
     */
    @GET("/ool/api/v1/notifications/{userId}/allSeen")
    Completable resetSeen(@Header("x-auth-token") String auth, @Path("userId") int userId);

    @POST("/ool/api/v1/users/logout/{userId}")
    Completable logoutUser(@Header("x-auth-token") String auth, @Path("userId") int id);

    @POST("/ool/api/v1/users/{user_id}/notifyAllFbFriendsWithNewJoinedUser")
    Completable notifyAllFbFriendsWithNewJoinedUser(@Header("x-auth-token") String auth, @Path("user_id") int id);

    /**
     * Unlike followUser, the followee is given by a String Facebook id rather than an int user id.
     */
    @POST("/ool/api/v1/users/{id}/followFbFriend")
    Completable followFbUser(@Header("x-auth-token") String auth, @Path("id") int id, @Query("followee_fb_id") String followeeFbId);

    /**
     * The explicit Content-Type header marks the body as JSON, and each map in the list becomes
     * one JSON object, so two maps are sent as an array of two objects.
     */
    @Headers("Content-Type: application/json")
    @POST("/ool/api/v1/users/{id}/followAllFbFriends")
    Completable followFbUsersList(@Header("x-auth-token") String auth, @Path("id") int id, @Body ArrayList<Map<String, String>> FbIds);

    @GET("/ool/api/v1/users/{id}/usersToFollow")
    Observable<UsersToFollowReponse> getUsersToFollow(@Header("x-auth-token") String auth, @Path("id") int id, @Query("page") int page);

    @GET("/ool/api/v1/users/{id}/userFollowers")
    Observable<UsersToFollowReponse> getUserFollowers(@Header("x-auth-token") String auth, @Path("id") int id, @Query("page") int page);

    @GET("/ool/api/v1/users/{id}/usersFollowedByCertainUser")
    Observable<UsersToFollowReponse> getUserFollowing(@Header("x-auth-token") String auth, @Path("id") int id, @Query("page") int page);

    @GET("/ool/api/v1/search/people/ooler/{user_id}")
    Observable<UsersToFollowReponse> searchUsersToFollow(@Header("x-auth-token") String auth,
                                                         @Path("user_id") int id, @Query("name") String name,
                                                         @Query("page") int page);

    /**
     * The contacts DTO goes in the body while the page number rides in the query string, so one
     * request both uploads data and asks for a page of results.
     */
    @POST("/ool/api/v1/users/importUserContacts")
    Observable<UsersToFollowReponse> sendContactsAndGetBack(@Header("x-auth-token") String auth, @Body UserContactsDto userContactsDto,
                                                            @Query("page") int page);

    @POST("/ool/api/v1/users/{id}/post/{postId}/favorite")
    Completable postFavourite(@Header("x-auth-token") String auth, @Path("id") int id, @Path("postId") int postId);

    @POST("/ool/api/v1/users/{id}/post/{postId}/unfavorite")
    Completable postUnFavourite(@Header("x-auth-token") String auth, @Path("id") int id, @Path("postId") int postId);

    @GET("/ool/api/v1/users/{id}/favorites")
    Observable<NewsFeedResponse> getFavouritePosts(@Header("x-auth-token") String auth, @Path("id") String id,
                                                   @Query("page") int page);

    @GET("/ool/api/v1/users/{id}/UserContacts")
    Observable<UsersToFollowReponse> getNextUserContacts(@Header("x-auth-token") String auth, @Path("id") int id, @Query("page") int page);


    //posts

    @POST("/ool/api/v1/posts")
    Observable<Response<Post>> createPost(@Header("x-auth-token") String auth, @Body Post post);

    /**
     * The id is a String here, while most user-scoped calls take an int; either way it is inserted
     * into the path as text.
     */
    @GET("/ool/api/v1/users/{id}/newsfeed")
    Observable<NewsFeedResponse> getPosts(@Header("x-auth-token") String auth, @Path("id") String id,
                                          @Query("page") int page);

    @GET("/ool/api/v1/search/people/{user_id}/hashtagPosts")
    Observable<NewsFeedResponse> getTagPosts(@Header("x-auth-token") String auth,
                                             @Path("user_id") String user_id, @Query("hashtag") String tag,
                                             @Query("page") int page);

    @GET("/ool/api/v1/users/{id}/posts")
    Observable<NewsFeedResponse> getProfilePosts(@Header("x-auth-token") String auth, @Path("id") String id,
                                                 @Query("page") int page);

    /**
     * The Java parameters list postId before userId, but the path is built by name, so the URL
     * stays /users/{userId}/post/{postId} whatever the argument order.
     */
    @POST("/ool/api/v1/users/{userId}/post/{postId}")
    Observable<Post> getSinglePostnew(@Header("x-auth-token") String auth, @Path("postId") int postId, @Path("userId") int userId);

    /**
     * Identifies the post only by its id, with no user segment, unlike the user-scoped variant
     * above.
     */
    @POST("/ool/api/v1/posts/{postId}/post")
    Observable<Post> getSinglePost(@Header("x-auth-token") String auth, @Path("postId") int postId);

    @GET("/ool/api/v1/posts/{id}/comments")
    Observable<CommentsResponse> getComments(@Header("x-auth-token") String auth,
                                             @Path("id") int id, @Query("page") int page);

    /**
     * Sends the Comment model as the JSON body; the Completable reports only whether the server
     * accepted it.
     */
    @POST("/ool/api/v1/users/{id}/post/{postId}/comment")
    Completable postComment(@Header("x-auth-token") String auth, @Path("id") int id, @Path("postId") int postId,
                            @Body Comment body);

    @POST("/ool/api/v1/users/{id}/post/{postId}/like")
    Completable postLike(@Header("x-auth-token") String auth, @Path("id") int id, @Path("postId") int postId);

    @POST("/ool/api/v1/users/{id}/post/{postId}/unlike")
    Completable postUnLike(@Header("x-auth-token") String auth, @Path("id") int id, @Path("postId") int postId);

    @POST("/ool/api/v1/posts/{postId}/listen")
    Completable postListen(@Header("x-auth-token") String auth, @Path("postId") int id);

    @POST("/ool/api/v1/posts/{userId}/post/{postId}/shareOnFB")
    Completable postFbShare(@Header("x-auth-token") String auth, @Path("userId") int userId, @Path("postId") int id);

    /**
     * The converter decodes the reply as a JSON array of strings.
     */
    @GET("/ool/api/v1/search/people/hashtags")
    Observable<List<String>> getTags(@Header("x-auth-token") String auth, @Query("page") int page);

    @GET("/ool/api/v1/search/people/hashtagSearch")
    Observable<List<String>> searchTags(@Header("x-auth-token") String auth, @Query("hashtag") String hashtag,
                                        @Query("page") int page);

    @GET("/ool/api/v1/search/people/celebrities")
    Observable<UsersToFollowReponse> getCelebrities(@Header("x-auth-token") String auth, @Query("page") int page);

    /**
     * The map is serialized as one JSON object, each key becoming a field name.
     */
    @PUT("/ool/api/v1/users/app_token")
    Completable sendFirebaseAppToken(@Header("x-auth-token") String auth, @Body Map<String, Object> appToken);

    @GET("/ool/api/v1/notifications/{id}/allNotifications")
    Observable<NotificationsResponse> getNotifications(@Header("x-auth-token") String auth, @Path("id") int id,
                                                       @Query("page") int page);

    /**
     * Expects the reply body to be a bare JSON number, which the converter decodes into an
     * Integer.
     */
    @GET("/ool/api/v1/notifications/{userId}/unseen_count")
    Observable<Integer> getSeenNotificationsCount(@Header("x-auth-token") String auth, @Path("userId") int userId);


}
