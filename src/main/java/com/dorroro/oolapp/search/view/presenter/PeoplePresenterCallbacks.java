/*
 * A host can register this listener on PeoplePresenter through setPresenterCallbacks to receive
 * new users to follow.
 */
package com.dorroro.oolapp.search.view.presenter;

import com.dorroro.oolapp.data.models.People;

import java.util.List;

public interface PeoplePresenterCallbacks {
     public void onNewUsrsToFollowAvailable(List<People> usersToFollow);

}
