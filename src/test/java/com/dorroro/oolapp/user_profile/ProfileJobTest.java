package com.dorroro.oolapp.user_profile;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.authentication.view.LoginActivity;
import com.dorroro.oolapp.authentication.view.MainHomeFragment;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.user_profile.view.ProfileFragment;
import com.dorroro.oolapp.user_profile.view.SettingsActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The profile job tests' shared part: data made in the backend, Facebook log-in, the profile tab,
 * lists laid out, and a watch for crashes of the app's main thread (an exception Rx hands to the
 * thread's handler, which on a phone ends the app).
 */
abstract class ProfileJobTest extends AppTest {
    private final List<Throwable> crashes = new ArrayList<>();
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void watchForCrashes() {
        handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void theAppDidNotCrash() {
        System.clearProperty("facebook.identity");
        Thread.currentThread().setUncaughtExceptionHandler(handler);
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed", crashes.get(0));
        }
    }

    static int id(JsonObject user) {
        return user.get("userId").getAsInt();
    }

    static String token(JsonObject user) {
        return user.get("authToken").getAsString();
    }

    /** Publishes a post as the app's own publish does; returns its id. */
    int publish(JsonObject user, String caption) {
        JsonObject post = new JsonObject();
        post.addProperty("userId", id(user));
        post.addProperty("caption", caption);
        post.addProperty("voiceUrl", id(user) + "_" + System.nanoTime() + "_ool_voice--normal--none.mp3");
        post.addProperty("voiceDuration", 3);
        return backend.call("POST", "posts", token(user), post.toString()).getAsJsonObject().get("postId").getAsInt();
    }

    void follow(JsonObject follower, JsonObject followee) {
        backend.call("POST", "users/" + id(follower) + "/followUser?followee_id=" + id(followee), token(follower), null);
    }

    /** An account made by logging in to OOL with this Facebook identity (on another phone). */
    JsonObject facebookAccount(int identity) {
        return backend.call("POST", "users/login/fb", null, "access_token=fb-token-" + identity).getAsJsonObject();
    }

    /** From the app's start, logs in with the Facebook button as this Facebook identity. */
    void logInWithFacebook(String identity) {
        System.setProperty("facebook.identity", identity);
        launch();
        LoginActivity login = next(LoginActivity.class);
        click(fragment(login, MainHomeFragment.class).getView().findViewById(R.id.login_facebook_login_button));
    }

    /** Home's profile tab (the 4th page); waits until the own profile has loaded. */
    static ProfileFragment openProfile(HomeActivity home) {
        ((TabLayout) home.findViewById(R.id.main_app_tabs)).getTabAt(4).select();
        ProfileFragment profile = (ProfileFragment) HomeActivity.fragmentList.get(3);
        waitFor("the own profile", () -> profile.getView() != null && text(profile.getView(), R.id.username).length() > 0);
        return profile;
    }

    SettingsActivity openSettings(HomeActivity home) {
        click(openProfile(home).getView().findViewById(R.id.more_options));
        return next(SettingsActivity.class);
    }

    /**
     * Starts a screen that no screen of the app opens here, as the system would. On a phone its
     * first frame (which makes the pages of its pagers) comes before the answers to the requests it
     * sent; holding the backend stand-in (whose answers are synchronized on it) until then does the
     * same here.
     */
    <T extends Activity> T start(Class<T> type) {
        synchronized (backend) {
            T screen = Robolectric.buildActivity(type).setup().get();
            layOut(screen.getWindow().getDecorView(), 1920);
            return screen;
        }
    }

    /** Measures and lays out a view 1080 wide, so that its lists and pagers make what they show. */
    static <V extends View> V layOut(V view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        return view;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the list to show rows, checks how many, and returns it. */
    static RecyclerView list(View root, int listId, int rows) {
        RecyclerView list = root.findViewById(listId);
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    /** The row at position, scrolled to and laid out. */
    static View row(View root, int listId, int position) {
        RecyclerView list = layOut((RecyclerView) root.findViewById(listId), 1920);
        list.scrollToPosition(position);
        return layOut(list, 1920).findViewHolderForAdapterPosition(position).itemView;
    }
}
