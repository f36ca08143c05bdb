/*
 * Hands every request straight to repository instances looked up once in the constructor, so the
 * paging, network calls and result delivery all happen inside those repositories. Listing,
 * searching, followers, following, social-network and contact lookups go to the people repository.
 * They carry the caller's token, user id and page or cursor, and their results come back through
 * the PeopleModelCallbacks passed in. Following and unfollowing go to the user repository, which
 * also supplies the follower.
 */
package com.dorroro.oolapp.search.view.model;

import com.dorroro.oolapp.base.FollowUserCallbacks;
import com.dorroro.oolapp.base.UnFollowUserCallbacks;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.remote.OolWebClient;
import com.dorroro.oolapp.data.repository.PeopleRepository;
import com.dorroro.oolapp.data.repository.UserRepository;

public class PeopleModel implements ThePeopleModel {

    /**
     * Obtained from PeopleRepository.getInstance in the constructor; every people-list request is
     * passed to it unchanged, together with the caller's callbacks.
     */
    private  PeopleRepository peopleRepository;
    private UserRepository userRepository;
    private OolWebClient oolWebClient;

    /**
     * All collaborators are looked up here, so the model takes no arguments and a presenter can
     * create it directly.
     */
    public PeopleModel(){
        oolWebClient = OolWebClient.getWebClient();
        peopleRepository = PeopleRepository.getInstance();
        userRepository = UserRepository.getInstance();
    }

    @Override
    public void getPeoplesToFolllow(String token, int userId, int page,PeopleModelCallbacks peopleModelCallbacks) {
        peopleRepository.getUsersToFollow(token,userId,page,peopleModelCallbacks);
    }

    @Override
    public void searchPeoplesToFolllow(String token, String name, int userId, int page,PeopleModelCallbacks peopleModelCallbacks) {
        peopleRepository.searchUsersToFollow(token,name,userId,page,peopleModelCallbacks);
    }

    @Override
    public void followUser(User followee, FollowUserCallbacks followUserCallbacks) {
        // The follower is read from the user repository on each call, so callers pass only the
        // followee.
        User follower = userRepository.getUser();
        userRepository.followUser(follower,followee,followUserCallbacks);
    }

    @Override
    public void unfollowUser(User followee, UnFollowUserCallbacks unFollowUserCallbacks) {
        User follower = userRepository.getUser();
        userRepository.unFollowUser(follower,followee,unFollowUserCallbacks);
    }

    @Override
    public void getUserFollowers(String authToken, int id, int page, PeopleModelCallbacks peopleModelCallbacks) {
        peopleRepository.getUserFollowers(authToken,id,page,peopleModelCallbacks);
    }

    @Override
    public void getUserFollowing(String authToken, int id, int page, PeopleModelCallbacks peopleModelCallbacks) {
        peopleRepository.getUserFollowing(authToken,id,page,peopleModelCallbacks);

    }

    @Override
    public void getFbOolers(String token, int userId, String next, PeopleModelCallbacks peopleModelCallbacks) {
        // next is a paging cursor string rather than a page number; it is forwarded untouched, so
        // its format is whatever the repository expects.
        peopleRepository.getFbOolers(token,userId,next,peopleModelCallbacks);
    }

    @Override
    public void sendContactsAndGetBack(String authToken, int userId, PeopleModelCallbacks peopleModelCallbacks) {
        // Takes no page number; later contact pages go through getNextUserContacts, which does
        // take one.
        peopleRepository.sendContactsAndGetBack(authToken,userId,peopleModelCallbacks);
    }

    @Override
    public void getNextUserContacts(String authToken, int userId, int pageNumber, PeopleModelCallbacks peopleModelCallbacks) {
        peopleRepository.getNextUserContacts(authToken,userId,pageNumber,peopleModelCallbacks);

    }
}
