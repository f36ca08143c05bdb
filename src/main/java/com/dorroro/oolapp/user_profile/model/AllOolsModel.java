/*
 * Loads a user's posts or favourite posts one page at a time by handing each request straight to
 * the shared post repository, which reports results through the given callback.
 */
package com.dorroro.oolapp.user_profile.model;

import com.dorroro.oolapp.data.remote.OolWebClient;
import com.dorroro.oolapp.data.repository.PostRepository;
import com.dorroro.oolapp.user_profile.AllOolsModelCallback;

public class AllOolsModel implements TheAllOolsModel {

    /**
     * Taken from the repository's static singleton accessor when the model is created.
     */
    PostRepository postRepository = PostRepository.getInstance();

    private OolWebClient webClient;
    @Override
    public void loadPosts(String authToken,int userTo, int page,
                          AllOolsModelCallback allOolsModelCallback) {

        postRepository.getAllOolsPosts(authToken, userTo, page,
                allOolsModelCallback);
    }

    @Override
    public void loadFavouritesPosts(String authToken,int userTo, int page,
                          AllOolsModelCallback allOolsModelCallback) {
        postRepository.getAllOolsFavouritesPosts(authToken, userTo, page,
                allOolsModelCallback);
    }

}
