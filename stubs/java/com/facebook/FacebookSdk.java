/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookSdk. The real SDK starts itself with the app,
 * so getApplicationContext() gives the app's context from the app's start on; here it is the
 * running app's (ActivityThread.currentApplication()). It also reads the local
 * Facebook identities (stubs/resources/facebook_identities.json, on the class path) that the
 * other Facebook stand-ins sign in as and answer for.
 */
package com.facebook;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * The local identity with this id, the first one when id is null, or null when there is none.
     * (Stand-in plumbing, used by LoginButton and GraphRequest.)
     */
    public static JSONObject getIdentity(String id) {
        try (InputStream in = FacebookSdk.class.getResourceAsStream("/facebook_identities.json")) {
            JSONArray identities = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < identities.length(); i++) {
                JSONObject identity = identities.getJSONObject(i);
                if (id == null || id.equals(identity.getString("id"))) {
                    return identity;
                }
            }
            return null;
        } catch (Exception e) {
            throw new FacebookException("Cannot read the local Facebook identities: " + e);
        }
    }
}
