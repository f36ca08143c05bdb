package com.dorroro.oolapp.search;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.home.view.HomeActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import oolbackend.OolBackend;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the search and notification tests look at on Home's screens. */
public final class Screen {
    private static final int WIDTH = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);

    private static int posts;

    private Screen() {
    }

    /**
     * Like AppTest.waitFor, but the display's clock runs on as on a device, so the screens that
     * open are drawn (laid out) and data-bound rows get their texts.
     */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * As AppTest.next, the system's part of startActivity, but as on a device the new window is
     * added and drawn right after onResume, before anything else runs on the main thread: there a
     * screen's first frame comes long before a network reply, and the backend stand-in answers at
     * once.
     */
    public static <T extends Activity> T open(Application app, Class<T> type) {
        until("an activity to start", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create().start()
                .postCreate(null).resume();
        T activity = controller.get();
        View window = activity.getWindow().getDecorView();
        activity.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        ReflectionHelpers.setField(activity, "mDecor", window);
        ReflectionHelpers.callInstanceMethod(activity, "makeVisible");
        // The first frame: the window is attached to its views and laid out.
        ReflectionHelpers.callInstanceMethod(window.getParent(), "doTraversal");
        return controller.visible().topActivityResumed(true).get();
    }

    /** A post made through the backend as the app's publish makes one; the Post reply. */
    public static JsonObject post(OolBackend backend, JsonObject user, String caption, JsonArray mentionedUsers) {
        int id = user.get("userId").getAsInt();
        JsonObject post = new JsonObject();
        post.addProperty("userId", id);
        post.addProperty("caption", caption);
        post.addProperty("voiceUrl", id + "_" + (1500000000000L + ++posts) + "_ool_voice--normal--none.mp3");
        post.addProperty("voiceDuration", 3);
        post.add("mentionedUsers", mentionedUsers == null ? new JsonArray() : mentionedUsers);
        return backend.call("POST", "posts", user.get("authToken").getAsString(), post).getAsJsonObject();
    }

    /** Chooses one of Home's tabs (0 home, 1 search, 3 notifications) as a user taps it. */
    public static void tab(HomeActivity home, int position) {
        ((TabLayout) home.findViewById(R.id.main_app_tabs)).getTabAt(position).select();
        until("the page", () -> true);
    }

    /** Every row of the list, laid out on a screen tall enough to hold them all. */
    public static List<View> rows(RecyclerView list) {
        list.measure(WIDTH, View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    public static List<String> texts(RecyclerView list, int id) {
        List<View> rows = rows(list);
        // Rows bound just now get their data-bound texts on the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The user flings the list (shown 300 px high) to its end. */
    public static void scrollToEnd(RecyclerView list) {
        list.measure(WIDTH, View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        list.scrollBy(0, 20000);
    }

    /** The drawable resource a view's background was made from. */
    public static int background(View view) {
        return ((ShadowDrawable) shadowOf(view.getBackground())).getCreatedFromResId();
    }
}
