/*
 * Robolectric tests of comments: text comments with @mentions on a feed card, blank text, voice
 * comments recorded by holding a button, and the all-comments dialog with paging, playback, the
 * microphone permission and early closing. The recorder writes no sound, so hold and recorded find
 * the single empty "_ool_comment" file in the audio folder and fill it through record before the
 * button is released. Results are checked on screen and in the backend through stored,
 * notificationTags and the dialog lookup.
 */
package com.dorroro.oolapp.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.MultiAutoCompleteTextView;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.base.model.RecordModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsTest extends AppTest {

    @Test
    public void textCommentWithAMentionShowsUnderTheCardAndNotifies() {
        JsonObject ann = user("ann"), bob = user("bob"), me = user("me");
        follow(me, ann);
        // "Evening tune" is newer, so its card comes first.
        int morning = post(ann, "Morning song"), evening = post(ann, "Evening tune");
        HomeActivity home = logIn("me@example.com", "secret1");
        RecyclerView feed = feed(home);
        List<View> cards = rows(feed, 2);
        assertEquals("Evening tune", text(cards.get(0), R.id.media_title));

        // "@bo" asks the people search; one more letter shows bob in the drop-down, picked there.
        MultiAutoCompleteTextView box = cards.get(0).findViewById(R.id.new_comment_text);
        typeMentionOfBob(box, "Lovely");
        waitFor("bob suggested", () -> box.getAdapter().getCount() == 1 && "@bob".equals(box.getAdapter().getItem(0)));
        box.showDropDown();
        box.onCommitCompletion(new CompletionInfo(0, 0, "@bob"));
        // Committing the completion replaces the typed mention with "@bob " followed by a space.
        assertEquals("Lovely @bob ", box.getText().toString());
        click(cards.get(0).findViewById(R.id.send_comment));
        waitFor("the comment kept", () -> stored(evening, me).get("commentCount").getAsInt() == 1);
        // The backend keeps the mention as "@bob :" and bob's id.
        assertEquals("Lovely @bob :" + id(bob), stored(evening, me).getAsJsonArray("comments").get(0)
                .getAsJsonObject().get("commentText").getAsString());

        cards = rows(feed, 2);
        assertEquals("1", text(cards.get(0), R.id.comments_count));
        List<View> shown = rows(cards.get(0).findViewById(R.id.comments_list), 1);
        assertTrue(text(shown.get(0), R.id.comment_body).startsWith("Lovely @bob"));
        // The box is emptied once the comment is sent.
        assertEquals("", box.getText().toString());
        // The mentioned user is notified of the mention and the post's author of the comment.
        assertTrue(notificationTags(bob).contains("FRIEND_HAS_MENTIONED_YOU"));
        assertTrue(notificationTags(ann).contains("COMMENT"));

        // Blank text sends nothing and stays in the box.
        MultiAutoCompleteTextView other = cards.get(1).findViewById(R.id.new_comment_text);
        type(other, "   ");
        click(cards.get(1).findViewById(R.id.send_comment));
        waitFor("a moment", () -> true);
        // A blank comment reaches neither the backend nor the card count, and its text stays in
        // the box.
        assertEquals(0, stored(morning, me).get("commentCount").getAsInt());
        assertEquals("0", text(rows(feed, 2).get(1), R.id.comments_count));
        assertEquals("   ", other.getText().toString());
    }

    @Test
    public void aCommentUnderTwoShownKeepsTheLatestVoiceOne() {
        JsonObject ann = user("ann"), bob = user("bob"), me = user("me");
        follow(me, ann);
        int song = post(ann, "Song");
        comment(bob, song, "first");
        // A null text makes this a voice comment, so three are stored once the user adds one.
        comment(bob, song, null);
        HomeActivity home = logIn("me@example.com", "secret1");
        View card = rows(feed(home), 1).get(0);
        type(card.findViewById(R.id.new_comment_text), "mine");
        click(card.findViewById(R.id.send_comment));
        waitFor("the comment kept", () -> stored(song, me).get("commentCount").getAsInt() == 3);
        waitFor("the reply shown on the card", () -> text(rows(rows(feed(home), 1).get(0)
                .findViewById(R.id.comments_list), 2).get(1), R.id.comment_body).startsWith("mine"));
        List<View> shown = rows(rows(feed(home), 1).get(0).findViewById(R.id.comments_list), 2);
        // The card shows the last two comments: the voice one, with its play button, and the new
        // reply.
        assertEquals(View.VISIBLE, shown.get(0).findViewById(R.id.playbtn).getVisibility());
        assertTrue(text(shown.get(1), R.id.comment_body).startsWith("mine"));
    }

    @Test
    public void heldRecordButtonPostsAVoiceComment() throws Exception {
        JsonObject ann = user("ann"), me = user("me");
        follow(me, ann);
        int morning = post(ann, "Morning song"), evening = post(ann, "Evening tune");
        HomeActivity home = logIn("me@example.com", "secret1");
        RecyclerView feed = feed(home);
        List<View> cards = rows(feed, 2);

        // Held 1.1 seconds, so record writes one whole second of sound (1100 / 1000 = 1).
        File voice = hold(cards.get(0).findViewById(R.id.record_comment), 1100);
        waitFor("the voice comment kept", () -> stored(evening, me).get("commentCount").getAsInt() == 1);
        JsonObject kept = stored(evening, me).getAsJsonArray("comments").get(0).getAsJsonObject();
        assertTrue(kept.get("voiceCommentFlag").getAsBoolean());
        assertEquals(voice.getName(), kept.get("voiceUrl").getAsString());
        // The uploaded object under the file's name has as many bytes as VOICE.
        assertEquals(VOICE.length, backend.getObject(voice.getName()).length);

        cards = rows(feed, 2);
        assertEquals("1", text(cards.get(0), R.id.comments_count));
        View shown = rows(cards.get(0).findViewById(R.id.comments_list), 1).get(0);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.playbtn).getVisibility());

        // A tap shorter than a second records nothing worth sending.
        hold(cards.get(1).findViewById(R.id.record_comment), 100);
        waitFor("a moment", () -> true);
        assertEquals(0, stored(morning, me).get("commentCount").getAsInt());
        assertEquals("0", text(rows(feed, 2).get(1), R.id.comments_count));
    }

    @Test
    public void allCommentsDialogPagesSendsAndPlays() throws Exception {
        JsonObject ann = user("ann"), bob = user("bob"), me = user("me");
        follow(me, ann);
        post(ann, "Morning song");
        int evening = post(ann, "Evening tune");
        comment(bob, evening, "First!");
        comment(bob, evening, null); // a voice comment
        // Ten more comments, even numbers from ann and odd from bob, make twelve in all.
        for (int i = 3; i <= 12; i++) {
            comment(i % 2 == 0 ? ann : bob, evening, "Comment " + i);
        }
        HomeActivity home = logIn("me@example.com", "secret1");
        RecyclerView feed = feed(home);
        View card = rows(feed, 2).get(0);
        // The card offers more comments because it shows fewer than twelve.
        assertEquals(View.VISIBLE, card.findViewById(R.id.more_comments_button).getVisibility());
        click(card.findViewById(R.id.more_comments_button));
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("CommentDialogFragment");
        View view = dialog.getView();
        RecyclerView list = view.findViewById(R.id.comments_list);

        // The backend pages by ten; scrolling to the end of the first page loads the rest.
        List<View> rows = rows(list, 10);
        assertEquals("First!", text(rows.get(0), R.id.comment_body));
        scrollToEnd(list);
        rows = rows(list, 12);
        assertEquals("Comment 12", text(rows.get(11), R.id.comment_body));

        View voice = rows.get(1);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.playbtn).getVisibility());
        click(voice.findViewById(R.id.playbtn));
        // Playing shows the waveform in place of the play button, and playedRate turns positive.
        waitFor("the voice comment playing", () -> playedRate > 0 && voice.findViewById(R.id.commentwaveform).getVisibility() == View.VISIBLE
                && voice.findViewById(R.id.playbtn).getVisibility() == View.INVISIBLE);
        assertTrue(new File(COMMENT_VOICE).length() > 0);
        // A tap on the waveform pauses it; the next tap on play plays it again.
        click(voice.findViewById(R.id.commentwaveform));
        // Reset so the next wait sees a new playback, not the earlier one.
        playedRate = 0;
        click(voice.findViewById(R.id.playbtn));
        waitFor("the voice comment playing again", () -> playedRate > 0 && voice.findViewById(R.id.commentwaveform).getVisibility() == View.VISIBLE
                && voice.findViewById(R.id.playbtn).getVisibility() == View.INVISIBLE);

        type(view.findViewById(R.id.new_comment_text), "Great #tune");
        click(view.findViewById(R.id.send_comment));
        // A sent comment is added as the dialog's thirteenth row, at the end.
        rows = rows(list, 13);
        assertEquals("Great #tune", text(rows.get(12), R.id.comment_body));

        File recording = hold(view.findViewById(R.id.record_comment), 1100);
        rows = rows(list, 14);
        assertEquals(View.VISIBLE, rows.get(13).findViewById(R.id.playbtn).getVisibility());
        // Another voice comment plays after the first.
        View mine = rows.get(13);
        playedRate = 0;
        click(mine.findViewById(R.id.playbtn));
        waitFor("the other voice comment playing", () -> playedRate > 0 && mine.findViewById(R.id.commentwaveform).getVisibility() == View.VISIBLE
                && mine.findViewById(R.id.playbtn).getVisibility() == View.INVISIBLE);
        JsonObject kept = stored(evening, me);
        // Twelve earlier comments plus the user's text and voice comments make 14.
        assertEquals(14, kept.get("commentCount").getAsInt());
        // In stored, the user's text comment comes first and the voice one second.
        assertEquals("Great #tune", kept.getAsJsonArray("comments").get(0).getAsJsonObject().get("commentText").getAsString());
        assertEquals(recording.getName(), kept.getAsJsonArray("comments").get(1).getAsJsonObject().get("voiceUrl").getAsString());
    }

    @Test
    public void allCommentsDialogAsksEachPageOnceAndEachMentionOnce() {
        JsonObject ann = user("ann"), bob = user("bob"), me = user("me");
        follow(me, ann);
        int evening = post(ann, "Evening tune");
        // 25 comments fill pages of 10, 10 and 5.
        for (int i = 1; i <= 25; i++) {
            comment(ann, evening, "Comment " + i);
        }
        HomeActivity home = logIn("me@example.com", "secret1");
        click(rows(feed(home), 1).get(0).findViewById(R.id.more_comments_button));
        View view = dialog(home).getView();
        RecyclerView list = view.findViewById(R.id.comments_list);
        rows(list, 10);

        // Scrolling on at the end while the next page is on its way asks for that page once.
        scrollToEnd(list);
        // Moving off the end and back reaches it again while page two is still loading.
        list.scrollBy(0, -50);
        list.scrollBy(0, 50);
        rows(list, 20);
        waitFor("the replies", () -> backend.quietFor(300));
        // Still 20 after the replies settle, so page two was asked for once.
        assertEquals(20, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals("Comment 25", text(rows(list, 25).get(24), R.id.comment_body));

        // A comment sent right after one with a mention does not mention anyone.
        MultiAutoCompleteTextView box = view.findViewById(R.id.new_comment_text);
        typeMentionOfBob(box, "Hi");
        // Holding the backend lock sends both comments before either request is answered.
        synchronized (backend) {
            click(view.findViewById(R.id.send_comment));
            type(box, "Bye");
            click(view.findViewById(R.id.send_comment));
        }
        // 25 earlier comments plus the two sent here make 27.
        waitFor("both kept", () -> stored(evening, me).get("commentCount").getAsInt() == 27);
        dialog(home).dismiss();
        for (JsonElement kept : stored(evening, me).getAsJsonArray("comments")) {
            boolean hi = kept.getAsJsonObject().get("commentText").getAsString().startsWith("Hi @bob :" + id(bob));
            // Only the comment starting with the mention carries a mentioned user; all the others
            // carry none.
            assertEquals(hi ? 1 : 0, kept.getAsJsonObject().getAsJsonArray("mentionedUsers").size());
        }
    }

    @Test
    public void allCommentsDialogAsksForTheMicrophoneAndMayCloseEarly() throws Exception {
        JsonObject ann = user("ann"), me = user("me");
        follow(me, ann);
        int evening = post(ann, "Evening tune");
        for (int i = 1; i <= 3; i++) {
            comment(ann, evening, "Comment " + i);
        }
        HomeActivity home = logIn("me@example.com", "secret1");
        View more = rows(feed(home), 1).get(0).findViewById(R.id.more_comments_button);

        // Without the microphone allowed yet, a press asks for it; once allowed, it records.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        click(more);
        DialogFragment dialog = dialog(home);
        View record = dialog.getView().findViewById(R.id.record_comment);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, ask.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant is delivered to the activity by hand, as the system would after the dialog.
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        recorded();
        Thread.sleep(1100);
        // Released after 1.1 seconds, the one second of sound becomes a fourth, playable row.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(rows(dialog.getView().findViewById(R.id.comments_list), 4).get(3).findViewById(R.id.playbtn).isShown());

        // Closed before the comment sent from it is kept.
        type(dialog.getView().findViewById(R.id.new_comment_text), "Bye");
        // The dialog is closed while its send is held back by the backend lock.
        synchronized (backend) {
            click(dialog.getView().findViewById(R.id.send_comment));
            dialog.dismiss();
            waitFor("the dialog closed", () -> dialog.getView() == null);
        }
        // The comment is stored even so: three, the voice one and "Bye" make five.
        waitFor("the comment kept", () -> stored(evening, me).get("commentCount").getAsInt() == 5);
        // Waiting for quiet lets the reply arrive after the dialog is gone.
        waitFor("its reply", () -> backend.quietFor(300));

        // Closed while a voice comment is held: its time limit passes later.
        click(more);
        DialogFragment again = dialog(home);
        // Pressed but never released before the dialog closes.
        again.getView().findViewById(R.id.record_comment)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        recorded();
        again.dismiss();
        // 16 seconds of main-looper time pass any time limit on the recording.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        // Still five: the unfinished recording was never sent.
        assertEquals(5, stored(evening, me).get("commentCount").getAsInt());
    }

    /** The one recording that a press started, given what the microphone wrote (a second's sound). */
    private static void recorded() throws Exception {
        // Expects exactly one empty comment recording and writes one second of sound into it.
        File[] files = new File(RecordModel.AUDIO_DIR).listFiles(
                f -> f.getName().contains("_ool_comment") && f.length() == 0);
        assertEquals("one recording", 1, files.length);
        record(files[0], 1);
    }

    private static DialogFragment dialog(HomeActivity home) {
        // With a condition true at once, this only passes through waitFor before the dialog is
        // looked up by its tag.
        waitFor("the comments dialog", () -> true);
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("CommentDialogFragment");
    }

    private List<String> notificationTags(JsonObject user) {
        List<String> tags = new ArrayList<>();
        // Reads the first page of the user's notifications and collects each tag.
        backend.call("GET", "notifications/" + id(user) + "/allNotifications?page=1", token(user), null)
                .getAsJsonObject().getAsJsonArray("userNotifications")
                .forEach(n -> tags.add(n.getAsJsonObject().get("tag").getAsString()));
        return tags;
    }

    /**
     * Holds a finger on a record button for the given milliseconds, then lifts it. Meanwhile the
     * microphone fills the file the app records to (Robolectric's recorder writes nothing) with a
     * sound of that length, rounded down to whole seconds; that file is returned.
     */
    private static File hold(View button, long millis) throws Exception {
        long down = System.currentTimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The app must have created its empty recording file before it can be found below.
        waitFor("the recording to start", () -> true);
        File[] files = new File(RecordModel.AUDIO_DIR).listFiles(
                f -> f.getName().contains("_ool_comment") && f.length() == 0);
        assertEquals("one recording", 1, files.length);
        // Whole seconds only: 1100 ms gives 1, 100 ms gives 0.
        record(files[0], (int) (millis / 1000));
        Thread.sleep(millis);
        // The release event is stamped millis after the press, matching the real time slept above.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor("the recording to stop", () -> true);
        return files[0];
    }
}
