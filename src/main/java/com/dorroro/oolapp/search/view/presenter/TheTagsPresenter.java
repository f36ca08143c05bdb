/*
 * Operations a tags screen calls: start, paged tag loading and paged tag search.
 */
package com.dorroro.oolapp.search.view.presenter;

import com.dorroro.oolapp.base.presenter.ThePresenter;

public interface TheTagsPresenter extends ThePresenter {

   void start();

    void getTags(int page);

    void searchTags(String tag, int page);

}
