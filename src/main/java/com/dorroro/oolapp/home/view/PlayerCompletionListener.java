/*
 * Ends a card's playback when its clip finishes: the completion callback calls the holder's
 * handlePause, which restores the play button and releases the player.
 */
package com.dorroro.oolapp.home.view;

import com.dorroro.oolapp.util.mywave.soundfile.SamplePlayer;

class PlayerCompletionListener implements SamplePlayer.OnCompletionListener {
    private final PostAdapter.ViewHolder holder;

    PlayerCompletionListener(PostAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCompletion() {
        this.holder.handlePause();
    }
}
