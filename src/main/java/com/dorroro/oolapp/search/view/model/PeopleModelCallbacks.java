/*
 * PeoplePresenter implements these callbacks, and PeopleModel passes them on to the people
 * repository with each request. Most requests have a loaded and a failed method, but search
 * results and the next contact pages have no failure method of their own.
 */
package com.dorroro.oolapp.search.view.model;

import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.data.models.UsersResponse;
import com.dorroro.oolapp.data.models.UsersToFollowReponse;

import java.util.List;

public interface PeopleModelCallbacks {

   void onUsersToFollowLoaded(List<UserDto> peoplesToFollow);

   void onUsersToFollowLoadingFailed(Throwable throwable);

   void onUsersSearchLoaded(List<UserDto> usersToFollowReponse);

    void onUserFollowersLoaded(List<UserDto> followers);

    void onUserFollowersLoadingFailed(Throwable throwable);


    void onUserFollowingLoaded(List<UserDto> followedUsers);

    void onUserFollowingLoadingFailed(Throwable throwable);

    /**
     * Social-network results arrive as a whole response, not as a bare list; the presenter reads
     * both the users and the after link from it.
     */
    void onFbUserssLoaded(UsersResponse usersToFollowReponse);

    void onFbUsersLoadingFailed(Throwable throwable);

    void onFirstCallContactsLoaded(UsersToFollowReponse usersToFollowReponse);

    void onFirstCallContactsFailed(Throwable throwable);

    void onNextUserContactsContactsLoaded(UsersToFollowReponse nextUserContacts);
}
