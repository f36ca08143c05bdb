/*
 * Loads and searches tags by calling the web client directly and subscribing to the Observable it
 * returns. Each emitted list goes to the matching success callback, and any error goes to
 * onTagsFailed.
 */
package com.dorroro.oolapp.search.view.model;

import com.dorroro.oolapp.data.remote.OolWebClient;
import com.dorroro.oolapp.data.repository.UserRepository;

import io.reactivex.Observable;

import java.util.List;

public class TagsModel implements TheTagsModel {

    private UserRepository userRepository;
    private OolWebClient oolWebClient;

    public TagsModel() {
        oolWebClient = OolWebClient.getWebClient();
        userRepository = UserRepository.getInstance();
    }

    @Override
    public void getTags(String token, int userId, int page, TagsModelCallbacks tagsModelCallbacks) {

        Observable<List<String>> tagsObservable = oolWebClient.getTags(token, page);
        // No scheduler is set here, so the callbacks run on whichever thread the client's
        // Observable emits on.
        tagsObservable.subscribe(tagsModelCallbacks::onTagsLoaded, tagsModelCallbacks::onTagsFailed);
    }

    @Override
    public void searchTags(String token, String tag, int userId, int page, TagsModelCallbacks tagsModelCallbacks) {
        Observable<List<String>> tagsObservable = oolWebClient.searchTags(token, tag, page);
        // Search shares onTagsFailed with plain loading, so the failure callback alone cannot tell
        // which request failed.
        tagsObservable.subscribe(tagsModelCallbacks::onTagsSearchLoaded, tagsModelCallbacks::onTagsFailed);
    }
}
