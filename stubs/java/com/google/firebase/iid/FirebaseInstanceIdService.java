/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService, a Service: when it is
 * started (FirebaseInstanceId starts it for a new token) it calls onTokenRefresh() on a worker
 * thread, as the real service does, and then stops.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(() -> {
            onTokenRefresh();
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
