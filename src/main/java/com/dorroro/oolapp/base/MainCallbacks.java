package com.dorroro.oolapp.base;

/**
 * Callbacks for reporting a failed connection to the hosting activity
 */
public interface MainCallbacks {

    /**
     * Lets the hosting activity react to a lost or failed connection.
     */
    void onConnectionFailed();

}
