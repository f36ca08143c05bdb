/*
 * Exercises the app's background services under Robolectric. The tests cover sending the Firebase
 * token to the backend at log-in and after a token refresh, turning a push message into a
 * notification that opens the notifications page of home, and refreshing the stored user when
 * connectivity returns. Services the app starts are run explicitly with runStartedServices, and
 * the main looper is idled where work is posted to it.
 */
package com.dorroro.oolapp.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends AppTest {

    @Test
    public void logInAndTokenRefreshSendTheFirebaseToken() throws Exception {
        logInAsNewUser("ann");
        int id = UserRepository.getInstance().getUser().getUserId();
        // The backend must end up holding exactly the token Firebase hands this device.
        String first = FirebaseInstanceId.getInstance().getToken();
        waitFor("the token sent at log-in", () -> first.equals(backend.appToken(id)));

        // Firebase replaces the token and starts the app's service to announce it.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        // deleteInstanceId forces a new token, which must differ from the first.
        String fresh = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(first, fresh);
        // The service started for the new token is run here before the backend is checked.
        runStartedServices();
        waitFor("the new token sent", () -> fresh.equals(backend.appToken(id)));
    }

    @Test
    public void pushMessageShowsTheNotificationThatOpensNotifications() throws Exception {
        HomeActivity home = logInAsNewUser("ann");
        // An 8x8 PNG is stored under sam.png so that the push's pic_url names a decodable image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        backend.putObject("sam.png", png.toByteArray());
        // Makes ActivityManager report a single task whose top activity is the home screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = home.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // The push data comes as Intent extras: user_name, body and pic_url.
        Intent push = new Intent(app, OolFirebaseMessagingService.class).putExtra("user_name", "sam")
                .putExtra("body", "sam liked your post").putExtra("pic_url", "sam.png");
        ServiceController<OolFirebaseMessagingService> service =
                Robolectric.buildService(OolFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // The service stops itself once the message is handled, and idling the main looper then
        // runs what it posted there.
        waitFor("the message handled", () -> shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();

        // The notification is fetched by its id, and its RemoteViews are inflated so the headline,
        // message and icon can be read.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(21);
        View shown = notification.contentView.apply(app, null);
        assertEquals("sam", ((TextView) shown.findViewById(R.id.remoteview_notification_headline)).getText().toString());
        assertEquals("sam liked your post",
                ((TextView) shown.findViewById(R.id.remoteview_notification_short_message)).getText().toString());
        // The icon must be set from a bitmap, which shows the picture was fetched and decoded.
        assertTrue(((ImageView) shown.findViewById(R.id.remoteview_notification_icon)).getDrawable() instanceof BitmapDrawable);

        // Sending the content intent must open HomeActivity on page 2 of its view pager.
        notification.contentIntent.send();
        HomeActivity opened = next(HomeActivity.class);
        assertEquals(2, ((ViewPager) opened.findViewById(R.id.app_main_view_pager)).getCurrentItem());
    }

    @Test
    public void profileIsRefreshedWhenTheNetworkReturns() throws Exception {
        logInAsNewUser("ann");
        // The services started at log-in are drained before the profile is changed on the server.
        runStartedServices();
        User stored = UserRepository.getInstance().getUser();
        String token = stored.getAuthToken();
        // The bio is changed on the server with the stored token, so the app can only learn of it
        // by refreshing.
        backend.call("PUT", "users/" + stored.getUserId() + "/basic_profile", token,
                Collections.singletonMap("bioText", "Back online"));

        // The connectivity broadcast triggers the refresh. Idling the main looper delivers it, and
        // the service it starts is then run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        waitFor("the stored user updated", () -> "Back online".equals(UserRepository.getInstance().getUser().getBioText()));
        // The refresh must replace profile fields while keeping the stored auth token.
        assertEquals(token, UserRepository.getInstance().getUser().getAuthToken());
    }
}
