package com.dorroro.oolapp.user_profile.presenter;

import com.dorroro.oolapp.base.presenter.ThePresenter;

/**
 * A presenter interface, which exposes a public set of notifications about lifecycle events of
 * it's paired view.
 */

public interface TheAnotherAllOolsPresenter extends ThePresenter {

    /**
     * Answers arrive asynchronously through the view's post callbacks; nothing is returned.
     */
    void getLocalUserOOls(int page);
    void getAnotherUserOOls(int page, int another_user_id);

    void getLocalUserFavOOls(int page);
    void getAnotherUserFavOOls(int page, int another_user_id);

}
