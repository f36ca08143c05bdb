/*
 * Receives tag results from TagsModel; one failure method serves both loading and searching.
 */
package com.dorroro.oolapp.search.view.model;

import java.util.List;

public interface TagsModelCallbacks {

   void onTagsLoaded(List<String> tags);

   void onTagsFailed(Throwable throwable);

   void onTagsSearchLoaded(List<String> tags);
}
