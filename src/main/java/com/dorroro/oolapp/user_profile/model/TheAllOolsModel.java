/*
 * Contract for loading one page of a user's posts or favourite posts, with the results sent to the
 * callback.
 */
package com.dorroro.oolapp.user_profile.model;

import com.dorroro.oolapp.base.model.TheModel;
import com.dorroro.oolapp.user_profile.AllOolsModelCallback;

public interface TheAllOolsModel extends TheModel {
    void loadPosts(String authToken,int userTo,int page, AllOolsModelCallback allOolsModelCallback);
    void loadFavouritesPosts(String authToken,int userTo,int page, AllOolsModelCallback allOolsModelCallback);

}
