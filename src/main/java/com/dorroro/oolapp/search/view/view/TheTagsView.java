/*
 * Callbacks for the tags list: appended pages, search results that replace the list, load
 * failures, and search requests.
 */
package com.dorroro.oolapp.search.view.view;

import com.dorroro.oolapp.base.view.TheView;

import java.util.List;

public interface TheTagsView extends TheView {

    void onTagsAvailable(List<String> tags);

    void onSearchTagsAvailable(List<String> tags);

    void onTagsLoadingFailed();

    void searchTag(String query,int page);

}
