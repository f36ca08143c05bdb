/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest. It answers the path the app asks for,
 * "/{user-id}/friends?fields=...", from the local Facebook identities, in the Graph API's JSON form:
 * {"data":[{"id":..,"name":..,"installed":true}, ...],"summary":{"total_count":n}}. Other paths get
 * an empty "data". As with the real SDK, the callback runs later on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public GraphRequestAsyncTask executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
        return new GraphRequestAsyncTask();
    }

    private String answer() {
        try {
            String[] path = graphPath.split("[/?]");
            JSONArray data = new JSONArray();
            if (path.length > 2 && path[2].equals("friends")) {
                JSONObject user = FacebookSdk.getIdentity(path[1].equals("me") ? accessToken.getUserId() : path[1]);
                JSONArray friends = user == null ? new JSONArray() : user.getJSONArray("friends");
                for (int i = 0; i < friends.length(); i++) {
                    JSONObject friend = FacebookSdk.getIdentity(friends.getString(i));
                    data.put(new JSONObject().put("id", friend.getString("id"))
                            .put("name", friend.getString("name")).put("installed", true));
                }
            }
            return new JSONObject().put("data", data)
                    .put("summary", new JSONObject().put("total_count", data.length())).toString();
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
    }
}
