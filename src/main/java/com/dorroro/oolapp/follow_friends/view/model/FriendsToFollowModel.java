/*
 * Gives the follow-friends screen one facade over the user and people repositories, so its
 * presenter does not touch those repositories itself. Each follow action hands its callbacks on to
 * the user repository, and each list request hands its callbacks on to the people repository. The
 * method returns before any result arrives, and results come back only through those callbacks.
 * The repositories and the web client come from their shared static accessors, so every instance
 * of this model works on the same repository objects.
 */
package com.dorroro.oolapp.follow_friends.view.model;

import android.util.Log;

import com.dorroro.oolapp.base.FollowUserCallbacks;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.remote.OolWebClient;
import com.dorroro.oolapp.data.repository.PeopleRepository;
import com.dorroro.oolapp.data.repository.UserRepository;

import java.util.ArrayList;
import java.util.Map;

public class FriendsToFollowModel implements TheFriendsToFollowModel {

    private OolWebClient oolWebClient;

    private UserRepository userRepository;
    private PeopleRepository peopleRepository;

    /**
     * The dependencies are looked up once here rather than injected, so a test cannot substitute
     * them through this constructor.
     */
    public FriendsToFollowModel(){
        oolWebClient = OolWebClient.getWebClient();
        userRepository = UserRepository.getInstance();
        peopleRepository = PeopleRepository.getInstance();
    }

    @Override
    public void followFbUser(String fbUserId, FollowUserCallbacks followUserCallbacks) {
        userRepository.followFbFriend( userRepository.getUser(),fbUserId,followUserCallbacks);
    }

    @Override
    public void followCelebrity(User followee,FollowUserCallbacks friendsToFollowCallbacks) {
        userRepository.followCelebrity(userRepository.getUser(), followee, friendsToFollowCallbacks);
    }



    @Override
    public void notifyAllFbFriendsWithNewJoinedUser(User currentUser, FollowUserCallbacks friendsToFollowCallbacks) {
        userRepository.notifyAllFbFriendsWithNewJoinedUser( currentUser,  friendsToFollowCallbacks);
    }

    @Override
    public void followfbList(ArrayList<Map<String, String>> followeeFbIDs,FollowUserCallbacks friendsToFollowCallbacks) {

        userRepository.followFbFriendsList(userRepository.getUser(),followeeFbIDs,friendsToFollowCallbacks);
    }


    @Override
    public void getCelebrities(String authToken,int page,FriendToFollowModelCallbacks friendToFollowModelCallbacks) {
        // Logs only the requested page number, which helps trace paging.
        Log.d("celecbritiesModel",""+page);
        peopleRepository.getCelebrities(authToken,page,friendToFollowModelCallbacks);
    }




    @Override
    public void getNormalUsers(String authToken,int usreId,String next,FriendToFollowModelCallbacks friendToFollowModelCallbacks) {
        peopleRepository.getFirstFbOolers(authToken,usreId,next,friendToFollowModelCallbacks);
    }
}
