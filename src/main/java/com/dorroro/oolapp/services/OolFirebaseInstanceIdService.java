/*
 * Sends the Firebase instance token to the server whenever it is refreshed. sendToken is static,
 * so other code can also call it. It reads the current token and the first User stored in Realm.
 * It posts that user's alternate email and id together with the token, authorized with the user's
 * auth token. With no stored user, nothing is sent.
 */
package com.dorroro.oolapp.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.remote.OolWebClient;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

public class OolFirebaseInstanceIdService extends FirebaseInstanceIdService {
    public OolFirebaseInstanceIdService() {
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        sendToken();
    }

    public static void sendToken() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("devlog", "Refreshed token received");
        Realm realm = Realm.getDefaultInstance();
        // Nothing is sent until a user is stored; if several users are stored, the first one found
        // is used.
        if (realm.where(User.class).count() > 0) {
            OolWebClient webClient = OolWebClient.getWebClient();
            User user = realm.where(User.class).findFirst();
            Map<String, Object> data = new HashMap<>();
            data.put("altEmail", user.getAltEmail());
            data.put("appToken", refreshedToken);
            data.put("userId", user.getUserId());
            // The result is only logged, through a completion callback and an error callback;
            // nothing is retried or saved.
            webClient.sendFirebaseAppToken(user.getAuthToken(), data)
                    .subscribe(() ->
                            Log.d("devlog", "appToken sent"),
                            throwable -> Log.d("devlog", "failed to send appToken due to error: " + throwable.getMessage()));
        }
    }
}
