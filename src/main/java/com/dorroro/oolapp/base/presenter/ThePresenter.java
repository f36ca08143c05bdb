package com.dorroro.oolapp.base.presenter;

import com.dorroro.oolapp.base.view.TheView;

/**
 * Base presenter interface which binds all presenters to a single class.
 */

public interface ThePresenter {
    /**
     * attachView re-enables the presenter's callbacks; detachView releases resources and silences
     * late events.
     */
    void attachView(TheView view);

    void detachView();
}
