package com.dorroro.oolapp.voicechanger.task;

/**
 * Called when a voice-changer task is over, whether or not it produced its output.
 */
public interface IDBCallback {
    void onAction();
}
