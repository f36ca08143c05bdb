/*
 * Checks the notifications tab against the test backend. Other users' likes, comments, mentions
 * and follows become rows listed newest first, and the tab badge counts the unseen ones. Opening
 * the tab clears the badge and marks the rows seen on the backend, and seen rows lose the white
 * background that marks unseen ones. Rows open the post or profile they concern, and a follow row
 * can follow back. A push handled by OolFirebaseMessagingService raises the badge and adds a row
 * on top, a second page keeps each row's text and background, and a failed refresh shows the
 * connection error.
 */
package com.dorroro.oolapp.notifications;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.notifications.view.NotificationsFragment;
import com.dorroro.oolapp.services.OolFirebaseMessagingService;
import com.dorroro.oolapp.user_profile.view.AnotherUserProfileActivity;
import com.dorroro.oolapp.user_profile.view.SinglePostActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {
    /**
     * Picture bytes put on the backend under "lee.png", so the push's pic_url names an object that
     * exists.
     */
    private static final byte[] PICTURE = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

    /**
     * Sends an authenticated POST to users/{id}/{path} as the given user with that user's token,
     * for instance path "post/7/like" to like post 7; body may be null.
     */
    private void act(JsonObject user, String path, Object body) {
        backend.call("POST", "users/" + id(user) + "/" + path, token(user), body);
    }

    /**
     * Reads the user's unseen notification count straight from the backend, without going through
     * the app.
     */
    private int unseen(JsonObject user) {
        return backend.call("GET", "notifications/" + id(user) + "/unseen_count", token(user), null).getAsInt();
    }

    @Test
    public void notificationsAreListedSeenOpenedFollowedBackAndPushed() throws Exception {
        JsonObject nora = user("nora"), lee = user("lee"), cal = user("cal"), fred = user("fred");
        int noraId = id(nora);
        int song = post(nora, "my song");
        act(lee, "post/" + song + "/like", null);
        // Nora saw that one on another phone.
        backend.call("GET", "notifications/" + noraId + "/allSeen", token(nora), null);
        // Only lee's like came before allSeen, so cal's comment, cal's mention and fred's follow
        // stay unseen and the badge must read 3.
        comment(cal, song, "nice");
        // The mention is written in its stored form, "@nora :" followed by nora's id.
        post(cal, "duet with @nora :" + noraId);
        act(fred, "followUser?followee_id=" + noraId, null);

        HomeActivity home = logIn("nora@example.com", "secret1");
        Button badge = home.findViewById(R.id.counterbtn);
        waitFor("the unseen count on the tab", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());

        // Tab 3 is the notifications tab; opening it hides the badge at once, and the backend's
        // unseen count then drops to 0.
        tab(home, 3);
        assertEquals(View.GONE, badge.getVisibility());
        waitFor("the backend to mark them seen", () -> unseen(nora) == 0);
        RecyclerView list = home.findViewById(R.id.notifications_recyclerview);
        assertEquals(Arrays.asList("fred started following you", "cal mentioned you", "cal commented on your ool",
                "lee liked your ool"), texts(list, R.id.notification_body));
        List<View> rows = rows(list);
        int white = ContextCompat.getColor(home, R.color.real_white);
        // Rows 0 to 2 (fred's follow, cal's mention, cal's comment) were unseen when loaded and
        // must be white; row 3, lee's like, was already seen and must not be.
        for (int i = 0; i < 4; i++) {
            assertEquals("row " + i + " unseen", i < 3, ((ColorDrawable) rows.get(i).getBackground()).getColor() == white);
        }

        // Follow back from fred's row; the post rows have no follow button.
        ImageView followBack = rows.get(0).findViewById(R.id.notification_action);
        assertEquals(View.GONE, rows.get(3).findViewById(R.id.notification_action).getVisibility());
        click(followBack);
        // Following back swaps the row's icon to followed_blue and gives nora one followee on the
        // backend.
        waitFor("the followed icon", () -> shadowOf(followBack.getDrawable()).getCreatedFromResId() == R.drawable.followed_blue);
        assertEquals(1, backend.user(noraId).get("followeesCount").getAsInt());

        // Clicking the body of row 3 opens the liked post; clicking row 0 itself, fred's follow,
        // opens fred's profile.
        click(rows.get(3).findViewById(R.id.notification_body));
        SinglePostActivity post = next(SinglePostActivity.class);
        TextView caption = post.findViewById(R.id.media_title);
        waitFor("the liked post", () -> caption.getText().toString().contains("my song"));

        click(rows.get(0));
        AnotherUserProfileActivity profile = next(AnotherUserProfileActivity.class);
        TextView username = profile.findViewById(R.id.username);
        waitFor("fred's profile", () -> username.getText().toString().equals("@fred"));

        // Back on Home, Lee likes another post: the push raises the badge.
        profile.finish();
        post.finish();
        act(lee, "post/" + post(nora, "second song") + "/like", null);
        backend.putObject("lee.png", PICTURE);
        // The task list reports HomeActivity on top, so the push below is handled while Home is
        // showing.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, HomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent push = new Intent(app, OolFirebaseMessagingService.class)
                .putExtra("user_name", "lee").putExtra("body", "liked your ool").putExtra("pic_url", "lee.png");
        // create followed by startCommand hands the intent's user name, body and picture key to
        // the service.
        Robolectric.buildService(OolFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // Only the new like is unseen, so the badge reads 1; the list grows from 4 to 5 rows with
        // lee's new row first, and one system notification is posted.
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
        waitFor("the new notification in the list", () -> rows(list).size() == 5);
        assertEquals("lee liked your ool", texts(list, R.id.notification_body).get(0));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void rowsKeepTheirOwnTextAndBackgroundOnceTheSecondPageLoads() {
        JsonObject nora = user("nora");
        int song = post(nora, "my song");
        List<String> expected = new ArrayList<>();
        // Twelve fans like the post in turn, and allSeen runs just before fan7's like, so fan7 to
        // fan11 stay unseen; expected.add(0, ...) builds the list newest first, fan11 down to
        // fan0.
        for (int i = 0; i < 12; i++) {
            if (i == 7) {
                backend.call("GET", "notifications/" + id(nora) + "/allSeen", token(nora), null);
            }
            act(user("fan" + i), "post/" + song + "/like", null);
            expected.add(0, "fan" + i + " liked your ool");
        }
        HomeActivity home = logIn(nora);
        tab(home, 3);
        RecyclerView list = home.findViewById(R.id.notifications_recyclerview);
        // The first page holds 10 rows; scrolling to the end must bring in the last 2.
        rows(list, 10);
        scrollToEnd(list);
        List<View> rows = rows(list, 12);
        assertEquals(expected, texts(list, R.id.notification_body));
        int white = ContextCompat.getColor(home, R.color.real_white);
        for (int i = 0; i < 12; i++) {
            // Rows 0 to 4 are fan11 down to fan7, the unseen ones, so only they are white, even
            // after the second page has loaded.
            assertEquals("row " + i + " unseen", i < 5, ((ColorDrawable) rows.get(i).getBackground()).getColor() == white);
        }
    }

    @Test
    public void aPageThatFailsShowsTheConnectionError() {
        HomeActivity home = logIn(user("nora"));
        tab(home, 3);
        View page = fragment(home, NotificationsFragment.class).getView();
        // A new user with no notifications first sees the empty image; once the session has ended
        // on the backend, the refresh fails and the connection error image appears.
        waitFor("the empty list", () -> page.findViewById(R.id.nopostsImg).getVisibility() == View.VISIBLE);
        User me = UserRepository.getInstance().getUser();
        backend.call("POST", "users/logout/" + me.getUserId(), me.getAuthToken(), null); // the session ended
        fragment(home, NotificationsFragment.class).onRefresh();
        waitFor("the connection error", () -> page.findViewById(R.id.connectionErrorImg).getVisibility() == View.VISIBLE);
    }
}
