/*
 * Touch listener that keeps the post grid's parent from intercepting touches on the grid.
 */
package com.dorroro.oolapp.user_profile.view;

import android.view.MotionEvent;
import android.view.View;

class AnotherAllOolsTouchListener implements View.OnTouchListener {
    final AnotherAllOolsFragment fragment;
    AnotherAllOolsTouchListener(final AnotherAllOolsFragment f) {
        fragment = f;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops the parent from intercepting this gesture. Returning false still passes the event
        // on to the view's own handling.
        fragment.miniPostsLayout.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

}
