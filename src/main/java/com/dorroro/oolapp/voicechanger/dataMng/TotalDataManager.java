/*
 * Keeps one app-wide effects list in a static field, replaced wholesale by the static setter and
 * read through the lazily made single instance, whose onResetState clears every effect's playing
 * flag.
 */
package com.dorroro.oolapp.voicechanger.dataMng;

import com.dorroro.oolapp.voicechanger.object.EffectObject;

import java.util.ArrayList;

/**
 * Holds the voice effects read from effects.dat, for the whole app.
 */
public class TotalDataManager {

    private static TotalDataManager instance;
    private static ArrayList<EffectObject> listEffectObjects = new ArrayList<>();

    private TotalDataManager() {
    }

    public static synchronized TotalDataManager getInstance() {
        if (instance == null) {
            instance = new TotalDataManager();
        }
        return instance;
    }

    public static void setListEffectObjects(ArrayList<EffectObject> effects) {
        // Null becomes an empty list, so the field is never null for the getter and onResetState.
        listEffectObjects = effects != null ? effects : new ArrayList<EffectObject>();
    }

    public ArrayList<EffectObject> getListEffectObjects() {
        // The held list itself is returned, so a caller's changes show here.
        return listEffectObjects;
    }

    /** After playback: no effect is playing any more. */
    public void onResetState() {
        for (EffectObject effect : listEffectObjects) {
            effect.setPlaying(false);
        }
    }
}
