/*
 * Wraps an Android MediaPlayer so a caller can load a source, have it prepared in the background,
 * and optionally start playback as soon as it is ready. The object registers itself as the
 * player's prepared and completion listener. It keeps its own ready, playing and paused flags and
 * passes each event on to an optional outside listener. Calls must follow the order getInstance,
 * init, setFile, and start only after onPrepared has set the ready flag.
 */
package com.dorroro.oolapp.utilclasses;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class OolPlayer
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private boolean isReady;
    private boolean playImmediately;
    private boolean isPlaying;
    private boolean isPaused;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    private OolPlayer() {
    }

    /**
     * Each call builds a new object, and the player stays null until init runs.
     */
    public static OolPlayer getInstance() {
        return new OolPlayer();
    }

    /**
     * Must run before setFile, start, pause, stop or refresh, because those use the player without
     * a null check. It returns this so it can be chained after getInstance.
     */
    public OolPlayer init() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        return this;
    }

    public void setFile(String source, boolean playImmediately) throws IOException {
        refresh();
        // Not ready again until onPrepared runs for the new file.
        isReady = false;
        mediaPlayer.setDataSource(source);
        mediaPlayer.prepareAsync();
        this.playImmediately = playImmediately;
    }

    public void start() throws IllegalStateException{
        // Throws until onPrepared has run for the current file.
        if (!isReady()) {
            throw new IllegalStateException("Media Player is not ready yet");
        }
        Log.d("devlog", "" + mediaPlayer.getDuration());
        mediaPlayer.start();
        isPlaying = true;
        isPaused = false;
    }
    public int getDuration(){
        // Returns 0 instead of asking the player while it is missing or not yet prepared.
        return mediaPlayer != null && isReady() ? mediaPlayer.getDuration() : 0;
    }

    public void pause() {
        mediaPlayer.pause();
        isPaused = true;
        isPlaying = false;
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void release() {
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    /**
     * Stop followed by reset puts the player back in its idle state, so setFile can give it a new
     * data source.
     */
    public void refresh() {
        mediaPlayer.stop();
        mediaPlayer.reset();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The ready flag is set first so that start's check passes when playImmediately is true.
        // The player's own start then runs before the outside listener is called.
        this.isReady = true;
        if (this.playImmediately)
            this.start();
        if (onPreparedListener != null)
            onPreparedListener.onPrepared(mp);
    }

    public boolean isReady() {
        return isReady;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the playing flag is cleared here, and isPaused keeps its value.
        isPlaying = false;
        if(onCompletionListener != null)
            onCompletionListener.onCompletion(mp);

    }

    public MediaPlayer.OnCompletionListener getOnCompletionListener() {
        return onCompletionListener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }
}
