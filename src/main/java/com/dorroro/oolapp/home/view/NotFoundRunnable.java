/*
 * Shows a card's not-found state: run on the UI thread, it reveals the not-found text and hides
 * the loading indicator, play button and waveform of the given holder.
 */
package com.dorroro.oolapp.home.view;

import android.view.View;

class NotFoundRunnable implements Runnable {
    private final PostAdapter.ViewHolder holder;

    NotFoundRunnable(PostAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.binding.notfoundtxt.setVisibility(View.VISIBLE);
        holder.binding.loadingind.setVisibility(View.INVISIBLE);
        holder.binding.playButton.setVisibility(View.INVISIBLE);
        holder.binding.waveform.setVisibility(View.INVISIBLE);
    }

}
