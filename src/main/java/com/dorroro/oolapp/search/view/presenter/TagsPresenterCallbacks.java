/*
 * A host can register this listener on TagsPresenter to receive tag lists.
 */
package com.dorroro.oolapp.search.view.presenter;

import java.util.List;

public interface TagsPresenterCallbacks {
     public void onTagsAvailable(List<String> tags);

}
