/*
 * Turns each incoming data message into a custom notification. The headline comes from user_name,
 * the message from body, and the time is the local receive time as HH:mm. An optional avatar from
 * pic_url is loaded synchronously through Glide as a 100x100 circle. Tapping the notification
 * opens HomeActivity with the from.notification extra. The fixed notification id 21 means a new
 * message replaces the one before it. If this app's package is on top of the running tasks and
 * HomeActivity.mActivity is set, that activity's notification count is also increased.
 */
package com.dorroro.oolapp.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.util.GlideApp;
import com.dorroro.oolapp.util.GlideUtil;
import com.dorroro.oolapp.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class OolFirebaseMessagingService extends FirebaseMessagingService {

    public OolFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String,String> data = remoteMessage.getData();
        Log.d("devlog",data.toString());

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_remote_view);
        remoteViews.setTextViewText(R.id.remoteview_notification_headline,data.get("user_name"));
        remoteViews.setTextViewText(R.id.remoteview_notification_short_message,data.get("body"));
        Calendar receivedTime = new GregorianCalendar();
        SimpleDateFormat date_format = new SimpleDateFormat("HH:mm");
        remoteViews.setTextViewText(R.id.remoteview_notification_time,date_format.format(receivedTime.getTime()));
        String picUrl = data.get("pic_url");
        if (picUrl!=null) {
            try {
                // A pic_url that Utility.isFbImage rejects is first turned into a URL by
                // Utility.getS3FileUrl; any other is loaded as given.
                if (!Utility.isFbImage(picUrl))
                    picUrl = Utility.getS3FileUrl(picUrl);
                FutureTarget<Bitmap> iconFuture = GlideUtil.getInstance(GlideApp.with(getApplicationContext())).asBitmap()
                        .load(picUrl)
                        .circleCrop()
                        .submit(100,100);
                // get blocks until the bitmap is ready or fails. On an interrupt or load error the
                // stack trace is printed and the notification is posted without the avatar.
                Bitmap icon = iconFuture.get();
                // Releases the Glide target once the bitmap has been taken from it.
                GlideUtil.getInstance(GlideApp.with(getApplicationContext())).clear(iconFuture);
                remoteViews.setImageViewBitmap(R.id.remoteview_notification_icon, icon);
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        Intent activityIntent = new Intent(getApplicationContext(), HomeActivity.class);
        activityIntent.putExtra("from.notification",true);
        // Request code 0 and flags 0 mean every message uses an equal PendingIntent for
        // HomeActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,activityIntent,0);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.oollogoone)
                .setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setSound(soundUri)
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is always 21, only the latest message's notification is shown.
        notificationManager.notify(21,notification);
        if (isAppOpen() && HomeActivity.mActivity != null)
            HomeActivity.mActivity.increaseNotifications();
    }

    /**
     * Checks whether the top activity of the first task returned by getRunningTasks belongs to
     * this app's package, comparing the names without regard to case.
     */
    boolean isAppOpen() {
        boolean isActivityFound = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        if (runningTasks.get(0).topActivity.getPackageName().toString().equalsIgnoreCase(getApplicationContext().getPackageName().toString())) {
            isActivityFound = true;
        }

        return isActivityFound;
    }
}
