/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId. The token is an id made once
 * on the device and kept in the app's SharedPreferences (the app's context comes from the Facebook
 * stand-in's start-up) until deleteInstanceId(). A new token starts the app's
 * INSTANCE_ID_EVENT service (named explicitly, as the real one does), announcing a token refresh.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.facebook.FacebookSdk;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        String token = preferences().getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences().edit().putString("token", token).apply();
            Context app = FacebookSdk.getApplicationContext();
            Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
            // As the real one does, the app's service for the event is named in the intent.
            ResolveInfo service = app.getPackageManager().resolveService(event, 0);
            if (service != null) {
                app.startService(event.setClassName(app, service.serviceInfo.name));
            }
        }
        return token;
    }

    public synchronized void deleteInstanceId() {
        preferences().edit().remove("token").apply();
    }

    private static SharedPreferences preferences() {
        return FacebookSdk.getApplicationContext().getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
    }
}
