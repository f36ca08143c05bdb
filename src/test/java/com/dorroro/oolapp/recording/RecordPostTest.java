/*
 * Drives RecordOolActivity's fragment from the home screen's record button to a published post. A
 * publish with nothing recorded is ignored, and recording runs a 16 s countdown. Previews are
 * checked through the sample rate of the audio written and through the noise player's state. The
 * caption gets a #tag and a picked @mention, and a background picture comes back from a content
 * pick. Publishing uploads both files and saves the post, which is then read back from the backend
 * with its hashtag search hit and bob's mention notification. A second test ends the session
 * before publishing and expects a failure toast with the screen left open.
 */
package com.dorroro.oolapp.recording;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.recording.view.ChangerAdapter;
import com.dorroro.oolapp.recording.view.NoiseAdapter;
import com.dorroro.oolapp.recording.view.RecordOolActivity;
import com.dorroro.oolapp.recording.view.RecordOolFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: record a post, preview it with a changer and a noise, caption it, and publish it. */
public class RecordPostTest extends AppTest {

    @Test
    public void recordPreviewAndPublishAPost() throws Exception {
        // bob exists only so ann's caption can mention him and he can receive the notification.
        JsonObject bob = backend.signup("bob@example.com", "secret1", "bob", "Bob", "Stone");
        JsonObject ann = backend.signup("ann@example.com", "secret1", "ann", "Ann", "Lee");
        HomeActivity home = logIn("ann@example.com", "secret1");
        click(home.findViewById(R.id.main_recording_ool_button));
        RecordOolActivity screen = next(RecordOolActivity.class);
        View view = screen.recordOolFragment.getView();

        // Publishing before anything is recorded does nothing.
        click(view.findViewById(R.id.publish_button));
        // The screen stays open, and ann still has no posts on the backend.
        assertFalse(screen.isFinishing());
        assertEquals(0, posts(ann).size());

        // Recording counts down from 16 s and stops by itself at the end.
        click(view.findViewById(R.id.record_button));
        // After 5 of the 16 seconds the timer shows 0:11; 12 more seconds pass the end, so the
        // button reads "Record" again without a second click.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("0:11", text(view, R.id.record_timer));
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertEquals("Record", text(view, R.id.record_button));
        record(RecordOolFragment.mainFile, 3);

        // The preview plays at the chosen changer's rate, with the chosen noise.
        List<Integer> rates = new CopyOnWriteArrayList<>();
        // Each chunk of audio written adds its format's sample rate; the list is read by the waits
        // while the listener keeps adding to it.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> rates.add(format.getSampleRate()));
        click(view.findViewById(R.id.play_button));
        // Before a changer is picked the preview plays at 44100; after the Robot row is clicked
        // the rates must include 34000.
        waitFor("the preview", () -> rates.contains(44100));
        pickAtTheEndAndScrollBack(view.findViewById(R.id.changers_list), ChangerAdapter.changers);
        click(row(view.findViewById(R.id.changers_list), 3)); // Robot
        waitFor("the robot's preview", () -> rates.contains(34000));
        pickAtTheEndAndScrollBack(view.findViewById(R.id.noises_list), NoiseAdapter.noises);
        // The noise player in the static ring field is kept from before Street is picked; picking
        // a new noise takes it to END, and the next play starts the new NoiseAdapter.ring.
        MediaPlayer picked = NoiseAdapter.ring;
        click(row(view.findViewById(R.id.noises_list), 2)); // Street
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(picked).getState());
        click(view.findViewById(R.id.play_button));
        assertTrue(NoiseAdapter.ring.isPlaying());

        // A caption with a #tag and an @mention picked from the suggestions.
        MultiAutoCompleteTextView caption = view.findViewById(R.id.caption_text);
        // The cursor goes after "@bo" so suggestions are looked up for it; picking the first one
        // turns the text into "@bob " with a trailing space.
        caption.setText("Good morning #sunrise with @bo");
        caption.setSelection(caption.length());
        waitFor("suggestions", () -> caption.getAdapter().getCount() > 0);
        caption.showDropDown();
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0));
        assertEquals("Good morning #sunrise with @bob ", caption.getText().toString());

        // A background picture picked from the device.
        File picture = new File(app.getCacheDir(), "sky.png");
        byte[] pictureBytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picture.toPath(), pictureBytes);
        click(view.findViewById(R.id.pick_bg_button));
        // The pick button asks for a result with ACTION_GET_CONTENT; answering with RESULT_OK and
        // the file's URI hands the picture to the screen.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Publishing uploads the voice and the picture, saves the post and closes the screen.
        click(view.findViewById(R.id.publish_button));
        waitFor("the post to be saved", screen::isFinishing);
        JsonObject post = posts(ann).get(0).getAsJsonObject();
        int annId = id(ann), bobId = id(bob);
        String voice = post.get("voiceUrl").getAsString();
        // Uploaded files are named from ann's id, a number and a fixed suffix, for instance
        // "5_1234_ool_voice--3--2.mp3"; the --3--2 carries the same numbers as the changer row 3
        // and noise row 2 clicked above.
        assertTrue(voice, voice.matches(annId + "_\\d+_ool_voice--3--2\\.mp3"));
        assertTrue(backend.getObject(voice).length > 0);
        String pic = post.get("picUrl").getAsString();
        assertTrue(pic, pic.matches(annId + "_\\d+_ool_Bg\\.png"));
        // The background picture must be stored byte for byte as it was picked.
        assertArrayEquals(pictureBytes, backend.getObject(pic));
        // The saved caption turns "@bob " into "@bob :" plus bob's id and lists bob as mentioned;
        // #sunrise makes the post show up in bob's hashtag search, and bob's newest notification
        // is FRIEND_HAS_MENTIONED_YOU for this post.
        assertEquals("Good morning #sunrise with @bob :" + bobId, post.get("caption").getAsString());
        assertEquals(bobId, post.getAsJsonArray("mentionedUsers").get(0).getAsJsonObject().get("userId").getAsInt());
        assertEquals(1, backend.call("GET", "search/people/" + bobId + "/hashtagPosts?hashtag=sunrise&page=1",
                token(bob), null).getAsJsonObject().getAsJsonArray("posts").size());
        JsonObject note = backend.call("GET", "notifications/" + bobId + "/allNotifications?page=1", token(bob), null)
                .getAsJsonObject().getAsJsonArray("userNotifications").get(0).getAsJsonObject();
        assertEquals("FRIEND_HAS_MENTIONED_YOU", note.get("tag").getAsString());
        assertEquals(post.get("postId").getAsInt(), note.get("postId").getAsInt());
    }

    /**
     * On a narrow screen (300 px) a changer or noise list scrolls: the user picks its next to last
     * row at the end, then scrolls back a little; each row shows its own name.
     */
    private static void pickAtTheEndAndScrollBack(RecyclerView list, List<String> names) {
        // An exact 300 by 200 measure and layout give the list a size, so scrollBy(1000, 0)
        // reaches its end and the row at names.size() - 2 has a view holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 200);
        list.scrollBy(1000, 0);
        click(list.findViewHolderForAdapterPosition(names.size() - 2).itemView);
        // After scrolling back 30 px, each attached child is compared with the name at its own
        // adapter position, which catches a row showing another row's name.
        list.scrollBy(-30, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertEquals(names.get(list.getChildAdapterPosition(row)), text(row, R.id.changertxt));
        }
    }

    /**
     * Reads page 1 of the user's posts from the backend, as that user.
     */
    private JsonArray posts(JsonObject user) {
        return backend.call("GET", "users/" + id(user) + "/posts?page=1", token(user), null)
                .getAsJsonObject().getAsJsonArray("posts");
    }

    @Test
    public void aPostTheServerRefusesKeepsTheScreenOpen() throws Exception {
        HomeActivity home = logIn(user("ann"));
        click(home.findViewById(R.id.main_recording_ool_button));
        RecordOolActivity screen = next(RecordOolActivity.class);
        View view = screen.recordOolFragment.getView();
        click(view.findViewById(R.id.record_button));
        // 17 s passes the 16 s limit, so the recording has already stopped when the file is
        // filled.
        ShadowLooper.idleMainLooper(17, TimeUnit.SECONDS);
        record(RecordOolFragment.mainFile, 3);
        User me = UserRepository.getInstance().getUser();
        backend.call("POST", "users/logout/" + me.getUserId(), me.getAuthToken(), null); // the session ended

        // With the session ended the publish fails: the record_post_failed toast shows and the
        // screen does not finish.
        click(view.findViewById(R.id.publish_button));
        waitFor("the failure", () -> app.getString(R.string.record_post_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
