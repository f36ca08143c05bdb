package com.dorroro.oolapp.home;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.home.view.HomeFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home jobs' part beside AppTest: posts made as the app publishes them, and the feed's cards. */
abstract class HomeHost extends AppTest {
    /** What a voice object holds on S3 (the device decodes POST_VOICE whatever its bytes). */
    static final byte[] VOICE = {0, 0, 0, 32, 'f', 't', 'y', 'p'};
    private long lastMs;
    /** The rate the device's audio track plays at, as the app writes to it; 0 before. */
    volatile int playedRate;
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> playedRate = format.getSampleRate();

    /** What would crash the app on a phone: an exception nothing in the app catches. */
    private final List<Throwable> crashes = new ArrayList<>();
    private Thread.UncaughtExceptionHandler system;

    @Before
    public void plugSpeakerAndWatchCrashes() {
        ShadowAudioTrack.addAudioDataListener(speaker);
        system = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            crashes.add(e);
            system.uncaughtException(thread, e);
        });
    }

    @After
    public void unplugAndCheckNoCrash() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        Thread.currentThread().setUncaughtExceptionHandler(system);
        assertEquals("the app crashed", "[]", crashes.toString());
    }

    /** A user in the backend; its authToken and userId as the signup answers them. */
    JsonObject user(String name) {
        return backend.signup(name + "@example.com", "secret1", name, "First" + name, "Last");
    }

    HomeActivity logIn(JsonObject user) {
        return logIn(user.get("email").getAsString(), "secret1");
    }

    static int id(JsonObject user) {
        return user.get("userId").getAsInt();
    }

    static String token(JsonObject user) {
        return user.get("authToken").getAsString();
    }

    /** Publishes a post as the app does: the voice put on S3 under its key, then POST /posts. */
    int post(JsonObject user, String caption, int changer, int noise) {
        String key = id(user) + "_" + (lastMs = Math.max(lastMs + 1, System.currentTimeMillis()))
                + "_ool_voice--" + changer + "--" + noise + ".mp3";
        backend.putObject(key, VOICE);
        return publish(user, caption, key);
    }

    /** POST /posts alone, naming a voice key. */
    int publish(JsonObject user, String caption, String key) {
        Map<String, Object> post = new HashMap<>();
        post.put("userId", id(user));
        post.put("caption", caption);
        post.put("voiceUrl", key);
        post.put("voiceDuration", 2);
        return backend.call("POST", "posts", token(user), post).getAsJsonObject().get("postId").getAsInt();
    }

    void follow(JsonObject user, JsonObject followee) {
        backend.call("POST", "users/" + id(user) + "/followUser?followee_id=" + id(followee), token(user), null);
    }

    /** The post as the backend keeps it, seen by the user. */
    JsonObject stored(int postId, JsonObject viewer) {
        return backend.post(postId, id(viewer));
    }

    /** The listener the feed's pull-to-refresh calls: reloads the feed. */
    static void reload(HomeActivity home) {
        fragment(home, HomeFragment.class).onRefresh();
    }

    /** Taps a tab of Home's tab bar (0 home, 1 search, 2 record, 3 notifications, 4 profile). */
    static void tab(HomeActivity home, int position) {
        TabLayout tabs = home.findViewById(R.id.main_app_tabs);
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(position));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static RecyclerView feed(HomeActivity home) {
        return fragment(home, HomeFragment.class).getView().findViewById(R.id.posts_recycler_view);
    }

    /** The card on screen whose caption starts with the given text. */
    static View card(RecyclerView list, String caption) {
        waitFor("the card " + caption, () -> find(list, caption) != null);
        return find(list, caption);
    }

    private static View find(RecyclerView list, String caption) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (text(card, R.id.media_title).startsWith(caption)) {
                return card;
            }
        }
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
