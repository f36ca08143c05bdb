/*
 * Refreshes the locally stored user from the server. getStartIntent packs the stored user's id and
 * auth token as extras. onStartCommand fetches that user's data with them, puts the same token and
 * id back on the returned User, saves it through UserRepository and stops itself. The nested
 * receiver reacts to connectivity changes. Once connected, it calls
 * Utility.turnOffAndroidComponent for its own class and starts this service.
 */
package com.dorroro.oolapp.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.remote.OolWebClient;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.util.Utility;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class RemoteUserCheckService extends Service {

    public static final String USER_ID = "user_id";
    public static final String TOKEN = "token";

    private String id,token;
    private OolWebClient webClient;
    private UserRepository userRepository;

    public static Intent getStartIntent(Context context) {
        User user = UserRepository.getInstance().getUser();
        Intent intent = new Intent(context, RemoteUserCheckService.class);
        // With no stored user, the intent carries no extras; otherwise the id is stored as a
        // String and parsed back with Integer.valueOf in onNext.
        return user == null ? intent : intent.putExtra(USER_ID, String.valueOf(user.getUserId())).putExtra(TOKEN, user.getAuthToken());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        webClient = OolWebClient.getWebClient();
        userRepository = UserRepository.getInstance();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!Utility.isInternetConnected(getBaseContext()))
            stopSelf(startId);
        if (intent!= null) {
            id = intent.getStringExtra(USER_ID);
            token = intent.getStringExtra(TOKEN);

            webClient.getUserData(id, token)
            .subscribe(new Observer<User>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(User user) {
                    // The id and token that were sent replace whatever the server returned, so the
                    // saved user keeps its local login data.
                    user.setAuthToken(token);
                    user.setUserId(Integer.valueOf(id));
                    userRepository.updateUser(user);
                    // stopSelf(startId) stops the service only if no later start request has
                    // arrived since this one.
                    stopSelf(startId);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }

        // START_NOT_STICKY: if the system kills the service, it is not restarted until a new start
        // request comes in.
        return START_NOT_STICKY;
    }

    public static class UpdateDataUponConnect extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only CONNECTIVITY_ACTION broadcasts are handled, and only when the device is
            // connected at that moment.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (Utility.isInternetConnected(context)) {
                    Utility.turnOffAndroidComponent(context, getClass(), true);
                    context.startService(RemoteUserCheckService.getStartIntent(context));
                }
            }
        }
    }



}
