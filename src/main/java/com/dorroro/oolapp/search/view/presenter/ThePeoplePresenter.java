/*
 * Operations a people screen calls on its presenter: paged followers, following and suggestions,
 * search, follow and unfollow, and social-network and contact lookups.
 */
package com.dorroro.oolapp.search.view.presenter;

import com.dorroro.oolapp.base.presenter.ThePresenter;
import com.dorroro.oolapp.data.models.User;

public interface ThePeoplePresenter extends  ThePresenter {

   void start();
    void getUserFollowers(int page);

    void getUserFollowing(int page);

    /**
     * Sets whose followers and following are requested; with null, the stored user's own lists are
     * requested.
     */
    void setProfileUser(User profileUser);

    void setPresenterCallbacks(PeoplePresenterCallbacks presenterCallbacks);

    void getPeoplesToFolllow(int page);

    void followUser(User followee);

    void unfollowUser(User followee);

    void searchPeoplesToFolllow(String name, int page);

    void getFbOolers(String after);

    void sendContactsAndGetBack();

    void getNextUserContacts(int pageNumber);
}
