/*
 * Same paged loading contract as TheAllOolsModel, differing only in using the
 * AnotherAllOolsModelCallback type for results.
 */
package com.dorroro.oolapp.user_profile.model;

import com.dorroro.oolapp.base.model.TheModel;
import com.dorroro.oolapp.user_profile.AnotherAllOolsModelCallback;

public interface TheAnotherAllOolsModel extends TheModel {
    void loadPosts(String authToken, int userTo, int page, AnotherAllOolsModelCallback anotherAllOolsModelCallback);
    void loadFavouritesPosts(String authToken,int userTo,int page, AnotherAllOolsModelCallback anotherAllOolsModelCallback);
}
