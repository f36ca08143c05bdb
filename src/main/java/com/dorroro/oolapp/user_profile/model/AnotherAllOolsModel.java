/*
 * Same paged post and favourite-post loading as AllOolsModel, but routed to the repository's
 * separate "another" methods with the matching callback type.
 */
package com.dorroro.oolapp.user_profile.model;

import com.dorroro.oolapp.data.remote.OolWebClient;
import com.dorroro.oolapp.data.repository.PostRepository;
import com.dorroro.oolapp.user_profile.AnotherAllOolsModelCallback;

public class AnotherAllOolsModel implements TheAnotherAllOolsModel {

    PostRepository postRepository;

    private OolWebClient webClient;

    public AnotherAllOolsModel() {
        // getInstance is static, so calling it through the still-null field resolves on the type
        // and never dereferences the field.
        postRepository = postRepository.getInstance();
    }

    @Override
    public void loadPosts(String authToken, int userTo, int page, AnotherAllOolsModelCallback anotherAllOolsModelCallback) {
        postRepository.getAnotherAllOolsPosts(authToken,userTo,page,anotherAllOolsModelCallback);
    }

    @Override
    public void loadFavouritesPosts(String authToken, int userTo, int page, AnotherAllOolsModelCallback anotherAllOolsModelCallback) {
        postRepository.getAnotherAllOolsFavouritesPosts(authToken,userTo,page,anotherAllOolsModelCallback);
    }
}
