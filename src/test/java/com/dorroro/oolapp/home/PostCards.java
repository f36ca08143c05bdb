package com.dorroro.oolapp.home;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.base.model.RecordModel;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Helpers of the comment, hashtag and profile job tests: backend data and the cards on screen. */
abstract class PostCards extends AppTest {
    /** What the app's Rx callbacks threw (RxJava hands it on as undeliverable). */
    private final List<Throwable> thrown = new CopyOnWriteArrayList<>();

    @Before
    public void catchThrown() {
        RxJavaPlugins.setErrorHandler(thrown::add);
    }

    @After
    public void nothingThrown() {
        RxJavaPlugins.reset();
        assertEquals("thrown in the app's callbacks", "[]", thrown.toString());
    }

    /** The first bytes of an MP4 recording; the device decodes them as AppTest tells it. */
    static final byte[] SOUND = {0, 0, 0, 32, 'f', 't', 'y', 'p'};

    /** A user signed up in the backend (as on another phone): userId and authToken. */
    JsonObject user(String name) {
        return backend.signup(name + "@example.com", "secret1", name, "First" + name, "Last");
    }

    static int id(JsonObject user) {
        return user.get("userId").getAsInt();
    }

    static String token(JsonObject user) {
        return user.get("authToken").getAsString();
    }

    /**
     * A post published as the app publishes one, its voice in the bucket; the voice key names
     * changer 0 and noise 0.
     */
    int post(JsonObject user, String caption) {
        String voice = id(user) + "_" + System.nanoTime() + "_ool_voice--0--0.mp3";
        backend.putObject(voice, SOUND);
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("userId", id(user));
        post.put("caption", caption);
        post.put("voiceUrl", voice);
        post.put("voiceDuration", 2);
        return backend.call("POST", "posts", token(user), post)
                .getAsJsonObject().get("postId").getAsInt();
    }

    void follow(JsonObject user, JsonObject followee) {
        backend.call("POST", "users/" + id(user) + "/followUser?followee_id=" + id(followee), token(user), null);
    }

    /** A comment as the app sends one; without text, a voice comment with its recording in the bucket. */
    void comment(JsonObject user, int postId, String text) {
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("commentText", text == null ? "" : text);
        comment.put("voiceCommentFlag", text == null);
        if (text == null) {
            comment.put("voiceUrl", id(user) + "_" + System.nanoTime() + "_ool_comment--0--0.mp3");
            backend.putObject((String) comment.get("voiceUrl"), SOUND);
        }
        backend.call("POST", "users/" + id(user) + "/post/" + postId + "/comment", token(user), comment);
    }

    /** A post's card (or a list's row) once more, after the list changed. */
    static View row(RecyclerView list, int position) {
        return rows(list, list.getAdapter().getItemCount()).get(position);
    }

    /** Lays a view out on a tall screen, so a list creates a row for every item. */
    static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** The rows a list shows, once its items arrived. */
    static List<View> rows(RecyclerView list, int count) {
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        layOut(list, 30000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types text into a box, the cursor ending after it. */
    static void type(EditText box, String text) {
        box.requestFocus();
        box.getText().insert(box.getSelectionEnd(), text);
        waitFor("the box to take the text", () -> true);
    }

    /** The post as the backend keeps it, seen by viewer (counts, liked, favourite, latest comments). */
    JsonObject stored(int postId, JsonObject viewer) {
        return backend.post(postId, id(viewer));
    }

    List<String> notificationTags(JsonObject user) {
        List<String> tags = new ArrayList<>();
        backend.call("GET", "notifications/" + id(user) + "/allNotifications?page=1", token(user), null)
                .getAsJsonObject().getAsJsonArray("userNotifications")
                .forEach(n -> tags.add(n.getAsJsonObject().get("tag").getAsString()));
        return tags;
    }

    /** Taps the link over word in a TextView's text (a #tag or an @mention). */
    static void clickLink(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(word);
        ClickableSpan[] spans = text.getSpans(start, start + word.length(), ClickableSpan.class);
        assertNotNull(word + " is a link", spans.length == 0 ? null : spans[0]);
        spans[0].onClick(view);
    }

    /**
     * Holds a finger on a record button for the given milliseconds, then lifts it. Meanwhile the
     * microphone fills the file the app records to (Robolectric's recorder writes nothing) with a
     * sound of that length, rounded down to whole seconds; that file is returned.
     */
    static File hold(View button, long millis) throws Exception {
        long down = System.currentTimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitFor("the recording to start", () -> true);
        File[] files = new File(RecordModel.AUDIO_DIR).listFiles(
                f -> f.getName().contains("_ool_comment") && f.length() == 0);
        assertEquals("one recording", 1, files.length);
        record(files[0], (int) (millis / 1000));
        Thread.sleep(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor("the recording to stop", () -> true);
        return files[0];
    }
}
