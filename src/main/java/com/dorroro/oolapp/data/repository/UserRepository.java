/*
 * Keeps the signed-in user in a local Realm database and sends follow, unfollow, profile,
 * suggestion and logout requests through the web client, reporting each outcome to caller-supplied
 * callbacks. One lazily created instance holds both the Realm and the web client, which
 * getInstance attaches through the setters before handing the instance out. Network methods
 * subscribe at once and answer through the callbacks, while the local methods read or write Realm
 * directly. The no-argument getUser takes the first stored User as the logged-in user, and
 * deleteLoggedUsers logs that user out remotely and then empties the database.
 */
package com.dorroro.oolapp.data.repository;

import android.util.Log;

import com.dorroro.oolapp.base.FollowUserCallbacks;
import com.dorroro.oolapp.base.UnFollowUserCallbacks;
import com.dorroro.oolapp.base.UsersToFollowCallbacks;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.remote.OolWebClient;
import com.dorroro.oolapp.user_profile.presenter.UserPresenterCallbacks;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Map;

public class UserRepository {

    /**
     * Created on the first getInstance call, which also attaches the Realm and web client, so
     * later calls reuse both.
     */
    private static UserRepository mUserRepository = null;
    private Realm realm;
    private OolWebClient webClient;


    private UserRepository() {
    }

    public static UserRepository getInstance() {
        if (mUserRepository == null) {
            mUserRepository = new UserRepository();
            // The default Realm is opened on whichever thread first calls getInstance, and Realm
            // instances belong to the thread that opened them.
            mUserRepository.setRealm(Realm.getDefaultInstance());
            mUserRepository.setWebClient(OolWebClient.getWebClient());
        }
        return mUserRepository;
    }

    /**
     * Upserts by userId: an unknown user is inserted whole, while a known one only gets its four
     * counters refreshed, and every other stored field, such as the auth token, stays as it was.
     * For example, a stored postsCount of 3 with an incoming 5 becomes 5.
     */
    public void saveUser(final User profileData) {
        realm.executeTransaction(realm -> {
            Log.d("jonas from inside rlm",  (profileData.getAuthToken() != null) + "");
            Log.d("jonas saveUser thread", Thread.currentThread().getName());
            // findFirst returns null when no stored row has this userId, which selects the insert
            // branch.
            User storedUser = realm.where(User.class).equalTo("userId", profileData.getUserId()).findFirst();
            if (storedUser == null) {
                realm.insert(profileData);
            } else {
                storedUser.setFolloweesCount(profileData.getFolloweesCount());
                storedUser.setFollowingCount(profileData.getFollowingCount());
                storedUser.setOolCount(profileData.getOolCount());
                storedUser.setPostsCount(profileData.getPostsCount());
            }
        });
    }

    public User updateUser(final User user) {
        // copyToRealmOrUpdate adds or overwrites the stored row, but the method returns the object
        // it was given, not the Realm-managed copy.
        realm.executeTransaction(realm -> {realm.copyToRealmOrUpdate(user);});
        return user;
    }

    public User getUser() {
        return this.realm.where(User.class).findFirst();
    }

    public void getUser(String auth, int viewer_id, int viewee_id, UserPresenterCallbacks userPresenterCallbacks) {
        // Both ids are sent as strings. With viewer 7 and viewee 7 the user is saved and then
        // reported, while with viewer 7 and viewee 9 it is only reported.
        webClient.getOtherUserData(viewer_id + "", viewee_id + "", auth)
                .subscribe(user -> {

                    // only the viewer's own profile is stored locally
                    if (viewer_id == viewee_id) {
                        mUserRepository.saveUser(user);
                    }
                    userPresenterCallbacks.onUserLoaded(user);

                }, throwable -> {
                    userPresenterCallbacks.onUserLoadFailed(throwable);
                });
    }

    public void followUser(User currentUser, User followUser, FollowUserCallbacks followUserCallbacks) {
        // Both callbacks receive followUser, so the caller can tell which user the result belongs
        // to.
        webClient.followUser(currentUser.getAuthToken(),
                currentUser.getUserId(), followUser.getUserId())
                .subscribe(() -> {
                    followUserCallbacks.onFollowUserSuccess(followUser);
                }, throwable -> {
                    followUserCallbacks.onFollowUserFailed(throwable, followUser);
                });
    }

    public void unFollowUser(User currentUser, User followUser, UnFollowUserCallbacks unFollowUserCallbacks) {
        // Mirrors followUser: both outcomes carry the target user.
        webClient.unFollowUser(currentUser.getAuthToken(),
                currentUser.getUserId(), followUser.getUserId())
                .subscribe(() -> {
                    unFollowUserCallbacks.onUnFollowUserSuccess(followUser);
                }, throwable -> {
                    unFollowUserCallbacks.onUnFollowUserFailed(throwable, followUser);
                });
    }

    /**
     * make viewer follow the given celebrity through the webClient layer
     * and report the result through the callbacks
     *
     * @param viewer                 User
     * @param celebrity              User
     * @param followUserCallbacks FollowUserCallbacks
     */
    public void followCelebrity(User viewer, User celebrity, FollowUserCallbacks followUserCallbacks) {
        // Sends the same follow request as followUser, so its callbacks see the same results.
        webClient.followUser(viewer.getAuthToken(),
                viewer.getUserId(), celebrity.getUserId())
                .subscribe(() -> {
                    followUserCallbacks.onFollowUserSuccess(celebrity);
                }, throwable -> {
                    followUserCallbacks.onFollowUserFailed(throwable, celebrity);
                });
    }

    public void notifyAllFbFriendsWithNewJoinedUser(User joinedUser, FollowUserCallbacks followUserCallbacks) {
        // The outcome is only logged, and followUserCallbacks is never called here.
        webClient.notifyAllFbFriendsWithNewJoinedUser(joinedUser.getAuthToken(),
                joinedUser.getUserId())
                .subscribe(() -> {
                    Log.d(" ", "notifyAllFbFriendsWithNewJoinedUser: success");
                }, throwable -> {
                    Log.d(" ", "notifyAllFbFriendsWithNewJoinedUser: failed");

                });
    }

    /* Follow fb friends: */
    public void followFbFriend(User currentUser, String friendFbId, FollowUserCallbacks followUserCallbacks) {
        // parseInt runs before any request is made, so a non-numeric id or one above 2147483647,
        // such as "12345678901", throws NumberFormatException to the caller. Both callbacks
        // receive currentUser, not the friend.
        webClient.followUser(currentUser.getAuthToken(),
                currentUser.getUserId(), Integer.parseInt(friendFbId))
                .subscribe(() -> {
                    followUserCallbacks.onFollowUserSuccess(currentUser);
                }, throwable -> {
                    followUserCallbacks.onFollowUserFailed(throwable, currentUser);
                });
    }

    public void followFbFriendsList(User currentUser, ArrayList<Map<String,String>> friendFbId, FollowUserCallbacks followUserCallbacks) {
        // The whole list goes out in one request, and the callbacks fire once for it with
        // currentUser.
        webClient.followFbUsersList(currentUser.getAuthToken(),
                currentUser.getUserId(), friendFbId)
                .subscribe(() -> {
                    followUserCallbacks.onFollowUserSuccess(currentUser);
                }, throwable -> {
                    followUserCallbacks.onFollowUserFailed(throwable, currentUser);
                });
    }

    /**
     * fetch a page of users that currentUser may follow
     * and pass them to the callbacks
     *
     * @param currentUser            User
     * @param page                   int
     * @param usersToFollowCallbacks UsersToFollowCallbacks
     */
    public void getUsersToFollow(User currentUser, int page, UsersToFollowCallbacks usersToFollowCallbacks) {
        // The result is cast inside map, so a result of another type reaches onUsersToFollowError
        // as a ClassCastException.
        webClient.getUsersToFollow(currentUser.getAuthToken(),
                currentUser.getUserId(), page)
                .map(result -> {
                    // Only the user list from the response goes on to the success callback.
                    return result.getUsers();
                }).subscribe(users -> {
            usersToFollowCallbacks.onUsersToFollowFound(users);
        }, throwable -> {
            usersToFollowCallbacks.onUsersToFollowError(throwable);
        });
    }

    public boolean checkUserInDatabase() {
        // True as soon as any User row exists, whatever its id.
        return this.realm.where(User.class).count() > 0;
    }

    public void deleteLoggedUsers() {
        // The user must be read before deleteAll, because goLogout needs its token and id. If no
        // user is stored, getUser returns null and goLogout throws before anything is deleted.
        User user = getUser();
        goLogout(user);
        // Runs right after the logout request is subscribed, without waiting for the server's
        // reply.
        realm.executeTransaction(realm1 -> realm1.deleteAll());
    }

     void goLogout(User user){
        // Both outcomes are only logged, so callers never learn whether the server accepted the
        // logout.
        webClient.logoutUser(user.getAuthToken(), user.getUserId()).subscribe(()-> Log.d("UserRepository", "logout success"),

                throwable -> Log.d("UserRepository", "logout failed"));
    }


    // setters and getters:
    public void setRealm(Realm realm) {
        // getInstance sets this once, and every local read and write goes through it.
        this.realm = realm;
    }

    public OolWebClient getWebClient() {
        return webClient;
    }

    public void setWebClient(OolWebClient webClient) {
        // Every network method uses this client, so replacing it redirects all later requests.
        this.webClient = webClient;
    }

}
