/*
 * Callback interface reporting that media playback has finished or failed.
 */
package com.dorroro.oolapp.voicechanger.basseffect;

public interface IDBMediaListener {
  void onMediaCompletion();

  void onMediaError();
}
