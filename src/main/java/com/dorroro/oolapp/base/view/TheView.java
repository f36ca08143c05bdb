package com.dorroro.oolapp.base.view;

/**
 * Base view interface for common views like no connection, loader
 */

public interface TheView {
    /**
     * Common loading and connectivity states every view must handle.
     */
    void showLoading();

    void hideLoading();

    void showNoInternetConnection();

}
