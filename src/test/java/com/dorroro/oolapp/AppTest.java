package com.dorroro.oolapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.DataSetObserver;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.dorroro.oolapp.authentication.view.LoginActivity;
import com.dorroro.oolapp.authentication.view.LoginFragment;
import com.dorroro.oolapp.authentication.view.MainHomeFragment;
import com.dorroro.oolapp.base.view.BaseActivity;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.home.view.HomeFragment;
import com.dorroro.oolapp.user_profile.view.ProfileFragment;
import com.dorroro.oolapp.user_profile.view.SettingsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.plugins.RxJavaPlugins;
import oolbackend.OolBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the job tests: the backend stand-in, a user who allows the permissions the
 * app asks for, the device's audio (what Robolectric's media shadows decode and play), the
 * operating system's part of starting the activities and services the app starts, a watch for
 * crashes of the app, and data made in the backend as the app (on other phones) makes it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Where the app downloads a post's voice before playing it. */
    public static final String POST_VOICE = "/sdcard/ool_audio/holder.mp3";
    public static final String COMMENT_VOICE = "/sdcard/ool_audio/holder2.mp3";
    public static final String BIO_VOICE = "/sdcard/ool_audio/holder3.mp3";
    /** The first bytes of an MP4 recording; the device decodes them as deviceAudio tells it. */
    public static final byte[] VOICE = {0, 0, 0, 32, 'f', 't', 'y', 'p'};

    protected OolBackend backend;
    protected Application app;
    /** The rate the device's audio track plays at, as the app writes to it; 0 before. */
    protected volatile int playedRate;
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker =
            (track, data, format) -> {
                playedRate = format.getSampleRate();
                lastSound = System.currentTimeMillis();
            };
    private volatile long lastSound;
    /** What would crash the app on a phone: an exception on its main thread or thrown in its Rx callbacks. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler system;
    private long lastMs;

    @Before
    public void setUpHost() {
        backend = OolBackend.start();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        // The raw background noises play through MediaPlayer: each lasts a second here.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (String path : new String[] {POST_VOICE, COMMENT_VOICE, BIO_VOICE}) {
            deviceAudio(path, 2);
        }
        ShadowAudioTrack.addAudioDataListener(speaker);
        system = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        RxJavaPlugins.setErrorHandler(crashes::add);
    }

    /**
     * As on a phone, requests the app has in flight are answered and handled before the next app
     * starts: here the next test, whose main looper would get a late reply or whose speaker a late
     * sound. Then the test fails if the app crashed.
     */
    @After
    public void endTest() throws InterruptedException {
        try {
            long end = System.currentTimeMillis() + 5000;
            // a voice still playing would reach the next test's speaker
            while ((!backend.quietFor(500) || System.currentTimeMillis() - lastSound < 500)
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
            System.clearProperty("facebook.identity");
            Thread.currentThread().setUncaughtExceptionHandler(system);
            RxJavaPlugins.reset();
        }
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed: " + crashes, crashes.get(0));
        }
    }

    /**
     * Tells the device what the audio file at path holds when decoded: a tone of the given
     * seconds (16-bit mono PCM at 44.1 kHz), louder towards its end.
     */
    public static void deviceAudio(String path, int seconds) {
        int rate = 44100;
        ByteBuffer pcm = ByteBuffer.allocate(rate * seconds * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < rate * seconds; i++) {
            double level = 2000 + 20000.0 * i / (rate * seconds);
            pcm.putShort((short) (level * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat("audio/mp4a-latm", rate, 1), pcm.array());
    }

    /** What a recording holds once the microphone wrote it: some bytes and their decoded tone. */
    public static void record(File file, int seconds) throws IOException {
        Files.write(file.toPath(), VOICE);
        deviceAudio(file.getAbsolutePath(), seconds);
    }

    /**
     * Runs the main looper until the condition holds, letting background work go on; the display's
     * clock runs on as on a device (a frame each round), so screens are drawn and data-bound views
     * get their texts.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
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

    /** The system's part of startActivity: the next activity the app started, created and shown. */
    public <T extends Activity> T next(Class<T> type) {
        waitFor("an activity to start", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent);
    }

    /** Starts a screen as the system does for an intent from outside the app (the launcher). */
    public <T extends Activity> T start(Class<T> type) {
        return show(type, new Intent(app, type));
    }

    /**
     * Creates and shows the activity. On a phone its first frame (which lays out its lists and
     * makes the pages of its pagers) comes long before the answers to the requests it sent; the
     * backend stand-in answers at once, so it is held (its answers are synchronized on it) until
     * the screen is laid out.
     */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        synchronized (backend) {
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            layOut(activity.getWindow().getDecorView(), 1920);
            return activity;
        }
    }

    /** The system's part of startService: runs the services the app started. */
    public void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** The launcher starts the app: BaseActivity routes to its first screen. */
    public void launch() {
        start(BaseActivity.class);
    }

    /** From the app's start, logs in on the login screen with e-mail and password. */
    public HomeActivity logIn(String email, String password) {
        launch();
        LoginActivity login = next(LoginActivity.class);
        click(fragment(login, MainHomeFragment.class).getView().findViewById(R.id.sign_in_button));
        View form = fragment(login, LoginFragment.class).getView();
        ((EditText) form.findViewById(R.id.login_user_mail_edit_text)).setText(email);
        ((EditText) form.findViewById(R.id.login_user_password_edit_text)).setText(password);
        click(form.findViewById(R.id.sign_in_button));
        return next(HomeActivity.class);
    }

    public HomeActivity logIn(JsonObject user) {
        return logIn(user.get("email").getAsString(), "secret1");
    }

    /** Signs a user up in the backend and logs in as that user through the app. */
    public HomeActivity logInAsNewUser(String username) {
        return logIn(user(username));
    }

    /** From the app's start, logs in with the Facebook button as this Facebook identity. */
    public void logInWithFacebook(String identity) {
        System.setProperty("facebook.identity", identity);
        launch();
        LoginActivity login = next(LoginActivity.class);
        click(fragment(login, MainHomeFragment.class).getView().findViewById(R.id.login_facebook_login_button));
    }

    public static void click(View view) {
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        fail("no " + type.getSimpleName() + " in " + activity);
        return null;
    }

    // ---- data in the backend, made as the app makes it (on other phones) ----------------------

    /** A user signed up in the backend: the User reply with userId and authToken. */
    public JsonObject user(String name) {
        return backend.signup(name + "@example.com", "secret1", name, "First" + name, "Last");
    }

    /** An account made by logging in to OOL with this Facebook identity. */
    public JsonObject facebookAccount(int identity) {
        return backend.call("POST", "users/login/fb", null, "access_token=fb-token-" + identity).getAsJsonObject();
    }

    public static int id(JsonObject user) {
        return user.get("userId").getAsInt();
    }

    public static String token(JsonObject user) {
        return user.get("authToken").getAsString();
    }

    public void follow(JsonObject user, JsonObject followee) {
        backend.call("POST", "users/" + id(user) + "/followUser?followee_id=" + id(followee), token(user), null);
    }

    public int post(JsonObject user, String caption) {
        return post(user, caption, 0, 0);
    }

    /** A post published as the app publishes one: its voice put on S3 under its key, then POST /posts; its id. */
    public int post(JsonObject user, String caption, int changer, int noise) {
        String key = id(user) + "_" + (lastMs = Math.max(lastMs + 1, System.currentTimeMillis()))
                + "_ool_voice--" + changer + "--" + noise + ".mp3";
        backend.putObject(key, VOICE);
        return publish(user, caption, key);
    }

    /** POST /posts alone, naming a voice key; the caption's mentions ("@name :id") are sent as the app sends them. */
    public int publish(JsonObject user, String caption, String key) {
        JsonArray mentioned = new JsonArray();
        for (Matcher m = Pattern.compile("@(\\w+) :(\\d+)").matcher(caption); m.find(); ) {
            JsonObject mention = new JsonObject();
            mention.addProperty("userName", m.group(1));
            mention.addProperty("userId", Integer.parseInt(m.group(2)));
            mentioned.add(mention);
        }
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("userId", id(user));
        post.put("caption", caption);
        post.put("voiceUrl", key);
        post.put("voiceDuration", 2);
        post.put("mentionedUsers", mentioned);
        return backend.call("POST", "posts", token(user), post).getAsJsonObject().get("postId").getAsInt();
    }

    /** A comment as the app sends one; without text, a voice comment with its recording on S3. */
    public void comment(JsonObject user, int postId, String text) {
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("commentText", text == null ? "" : text);
        comment.put("voiceCommentFlag", text == null);
        if (text == null) {
            comment.put("voiceUrl", id(user) + "_" + System.nanoTime() + "_ool_comment--0--0.mp3");
            backend.putObject((String) comment.get("voiceUrl"), VOICE);
        }
        backend.call("POST", "users/" + id(user) + "/post/" + postId + "/comment", token(user), comment);
    }

    /** The post as the backend keeps it, seen by viewer (counts, liked, favourite, latest comments). */
    public JsonObject stored(int postId, JsonObject viewer) {
        return backend.post(postId, id(viewer));
    }

    /** Each of the post's latest comments, by its text, with how many users it mentions. */
    public Map<String, Integer> mentionsPerComment(int postId, JsonObject viewer) {
        Map<String, Integer> mentions = new TreeMap<>();
        for (JsonElement kept : stored(postId, viewer).getAsJsonArray("comments")) {
            mentions.put(kept.getAsJsonObject().get("commentText").getAsString(),
                    kept.getAsJsonObject().getAsJsonArray("mentionedUsers").size());
        }
        return mentions;
    }

    // ---- what the user sees and does -------------------------------------------------------

    /** Taps a tab of Home's tab bar (0 home, 1 search, 2 record, 3 notifications, 4 profile). */
    public static void tab(HomeActivity home, int position) {
        TabLayout tabs = home.findViewById(R.id.main_app_tabs);
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Home's profile tab; waits until the own profile has loaded. */
    public static ProfileFragment openProfile(HomeActivity home) {
        tab(home, 4);
        ProfileFragment profile = (ProfileFragment) HomeActivity.fragmentList.get(3);
        waitFor("the own profile", () -> profile.getView() != null && text(profile.getView(), R.id.username).length() > 0);
        return profile;
    }

    public SettingsActivity openSettings(HomeActivity home) {
        click(openProfile(home).getView().findViewById(R.id.more_options));
        return next(SettingsActivity.class);
    }

    public static RecyclerView feed(HomeActivity home) {
        return fragment(home, HomeFragment.class).getView().findViewById(R.id.posts_recycler_view);
    }

    /** The card on screen whose caption starts with the given text. */
    public static View card(RecyclerView list, String caption) {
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

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Measures and lays out a view 1080 wide, so that its lists and pagers make what they show. */
    public static <V extends View> V layOut(V view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        return view;
    }

    /** Every row of the list, laid out on a screen tall enough to hold them all. */
    public static List<View> rows(RecyclerView list) {
        layOut(list, 30000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The rows a list shows, once it has this many items. */
    public static List<View> rows(RecyclerView list, int count) {
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return rows(list);
    }

    /** The row at position, scrolled to and laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        rows(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts the rows of the list show, once the rows bound just now got their data-bound texts (a frame on). */
    public static List<String> texts(RecyclerView list, int id) {
        List<View> rows = rows(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /** Waits for the list to show rows, checks how many, and returns it. */
    public static RecyclerView list(View root, int listId, int rows) {
        RecyclerView list = root.findViewById(listId);
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    /** The user flings the list (shown 300 px high) to its end. */
    public static void scrollToEnd(RecyclerView list) {
        layOut(list, 300).scrollBy(0, 100000);
    }

    /** Taps the link over word in a TextView's text (a #tag or an @mention). */
    public static void clickLink(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(word);
        ClickableSpan[] links = text.getSpans(at, at + 1, ClickableSpan.class);
        assertEquals(word + " is a link", 1, links.length);
        links[0].onClick(view);
    }

    /** Types words and "@bo" into a comment box, waits for the people search, then adds bob's last "b". */
    public static void typeMentionOfBob(MultiAutoCompleteTextView box, String words) {
        AtomicInteger answers = new AtomicInteger();
        box.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answers.incrementAndGet();
            }
        });
        type(box, words + " @bo");
        waitFor("the people search", () -> answers.get() > 0);
        type(box, "b");
    }

    /** Types text into a box, the cursor ending after it. */
    public static void type(EditText box, String text) {
        box.requestFocus();
        box.getText().insert(box.getSelectionEnd(), text);
        waitFor("the box to take the text", () -> true);
    }
}
