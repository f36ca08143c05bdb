/*
 * Contract for tag loading and searching; both take a token, a user id and a page, and report to
 * TagsModelCallbacks.
 */
package com.dorroro.oolapp.search.view.model;

import com.dorroro.oolapp.base.model.TheModel;

public interface TheTagsModel extends TheModel {

    void getTags(String token, int userId, int page, TagsModelCallbacks tagsModelCallbacks);

    void searchTags(String token, String tag, int userId, int page, TagsModelCallbacks tagsModelCallbacks);
}
