package com.dorroro.oolapp.voicechanger.dataMng;

import android.util.Log;

import com.dorroro.oolapp.voicechanger.object.EffectObject;
import com.dorroro.oolapp.voicechanger.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class JsonParsingUtils {

    /**
     * Reads a JSON array of effects:
     * {"name": "Normal", "reverse": false, "pitch": 0, "rate": 1.0, "reverb": null,
     * "flanger": false, "echo": false, "eq": null}; all keys but name are optional, reverb
     * and eq are arrays of numbers. Null for text that is empty or not such an array.
     */
    public static ArrayList<EffectObject> parsingListEffectObject(String json) {
        if (StringUtils.isEmptyString(json)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<EffectObject> effects = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                EffectObject effect = new EffectObject(o.getString("name"));
                effect.setReverse(o.optBoolean("reverse", false));
                effect.setPitch(o.optInt("pitch", 0));
                effect.setRate((float) o.optDouble("rate", 1.0));
                effect.setReverb(floats(o.optJSONArray("reverb")));
                effect.setFlanger(o.optBoolean("flanger", false));
                effect.setEcho(o.optBoolean("echo", false));
                effect.setEq(floats(o.optJSONArray("eq")));
                effects.add(effect);
            }
            return effects;
        } catch (JSONException e) {
            Log.w("JsonParsingUtils", "bad effects", e);
            return null;
        }
    }

    private static float[] floats(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        float[] values = new float[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) array.getDouble(i);
        }
        return values;
    }
}
