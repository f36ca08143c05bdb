/*
 * PeopleModel fulfils this contract for the people presenter. Every list request takes the
 * caller's auth token and a user id, and reports through PeopleModelCallbacks. Follow and unfollow
 * take only the followee and report through their own callback types.
 */
package com.dorroro.oolapp.search.view.model;

import com.dorroro.oolapp.base.FollowUserCallbacks;
import com.dorroro.oolapp.base.UnFollowUserCallbacks;
import com.dorroro.oolapp.base.model.TheModel;
import com.dorroro.oolapp.data.models.User;

public interface ThePeopleModel extends TheModel {

    void getPeoplesToFolllow(String token, int userId, int page,PeopleModelCallbacks peopleModelCallbacks);

    void searchPeoplesToFolllow(String token, String name, int userId, int page,PeopleModelCallbacks peopleModelCallbacks);

    void followUser(User followee, FollowUserCallbacks followUserCallbacks);

    void unfollowUser(User followee, UnFollowUserCallbacks unFollowUserCallbacks);

    void getUserFollowers(String authToken, int id, int page, PeopleModelCallbacks peopleModelCallbacks);

    void getUserFollowing(String authToken, int id, int page, PeopleModelCallbacks peopleModelCallbacks);

    /**
     * after is a cursor string, not a page number; the presenter passes an empty one for the first
     * request.
     */
    void getFbOolers(String authToken, int userId, String after, PeopleModelCallbacks peopleModelCallbacks);

    void sendContactsAndGetBack(String authToken, int userId, PeopleModelCallbacks peopleModelCallbacks);

    void getNextUserContacts(String authToken, int userId, int pageNumber, PeopleModelCallbacks peopleModelCallbacks);
}
