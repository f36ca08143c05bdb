/*
 * Drives the hashtag screen end to end through the app's UI against the test backend from AppTest.
 * Posts and comments are seeded, and a #beach link in the feed opens TagPostsActivity. On that
 * screen each card is played, liked, favourited, commented on (by text, by voice after a
 * microphone permission round trip, and with an @mention) and shared. Each action is checked both
 * on the card's counters and in what the backend stored for "me". The test also checks that a
 * recreated screen holds one TagPostsFragment, that a #tag inside a comment opens the same screen,
 * and that a failed load shows the internet error toast.
 */
package com.dorroro.oolapp.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.base.model.RecordModel;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.home.view.TagPostsActivity;
import com.dorroro.oolapp.home.view.TagPostsFragment;
import com.dorroro.oolapp.util.mywave.soundfile.WaveformView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TagPostsTest extends AppTest {

    @Test
    public void hashtagOpensItsPostsWhichPlayLikeCommentAndShare() throws Exception {
        // "me" follows only ann, so the feed holds ann's two posts; bob's post carries #beach, and
        // his #beach comment sits on ann's untagged post.
        JsonObject ann = user("ann"), bob = user("bob"), me = user("me");
        follow(me, ann);
        int sunny = post(ann, "Sunny #beach day");
        int waves = post(bob, "Waves at the #beach");
        int quiet = post(ann, "Quiet night");
        comment(bob, quiet, "Better at the #beach");
        HomeActivity home = logIn("me@example.com", "secret1");
        RecyclerView feed = feed(home);
        // The feed lists ann's posts newest first, so row 0 is "Quiet night" and row 1 is "Sunny
        // #beach day"; bob's post is absent because he is not followed.
        List<View> cards = rows(feed, 2);
        assertEquals("Sunny #beach day", text(cards.get(1), R.id.media_title));
        // played in the feed first, it plays on the hashtag screen too
        View played = cards.get(1);
        click(played.findViewById(R.id.play_button));
        waitFor("sunny playing", () -> ((WaveformView) played.findViewById(R.id.waveform)).hasSoundFile());
        click(played.findViewById(R.id.play_button));

        clickLink(cards.get(1).findViewById(R.id.media_title), "#beach");
        TagPostsActivity tagScreen = next(TagPostsActivity.class);
        View screen = fragment(tagScreen, TagPostsFragment.class).getView();
        assertEquals("#beach", text(screen, R.id.titletxt));
        RecyclerView list = screen.findViewById(R.id.posts_recycler_view);
        // The tag screen lists only posts whose own text carries #beach, newest first: bob's waves
        // in row 0, then ann's sunny in row 1; "Quiet night" is left out although a comment on it
        // has the tag.
        cards = rows(list, 2);
        assertEquals("Waves at the #beach", text(cards.get(0), R.id.media_title));
        assertEquals("Sunny #beach day", text(cards.get(1), R.id.media_title));

        click(cards.get(1).findViewById(R.id.play_button));
        waitFor("sunny playing here", () -> ((WaveformView) row(list, 1).findViewById(R.id.waveform)).hasSoundFile());
        click(row(list, 0).findViewById(R.id.play_button));
        waitFor("the voice playing", () -> row(list, 0).findViewById(R.id.waveform).getVisibility() == View.VISIBLE);
        // Playing the waves post is stored as one listen for "me", and the card's play_count shows
        // the same 1.
        waitFor("the listen kept", () -> stored(waves, me).get("listenCount").getAsInt() == 1);
        assertEquals("1", text(row(list, 0), R.id.play_count));

        click(row(list, 0).findViewById(R.id.like_btn));
        click(row(list, 1).findViewById(R.id.favorite_btn));
        waitFor("the like kept", () -> stored(waves, me).get("liked").getAsBoolean());
        waitFor("the favourite kept", () -> stored(sunny, me).get("favorite").getAsBoolean());
        assertEquals("1", text(row(list, 0), R.id.like_count));
        assertEquals("1", text(row(list, 1), R.id.favorites_count));

        type(row(list, 0).findViewById(R.id.new_comment_text), "Nice waves");
        click(row(list, 0).findViewById(R.id.send_comment));
        waitFor("the comment kept", () -> stored(waves, me).get("commentCount").getAsInt() == 1);
        assertEquals("1", text(row(list, 0), R.id.comments_count));
        assertEquals("Nice waves", text(rows(row(list, 0).findViewById(R.id.comments_list), 1).get(0), R.id.comment_body));
        // The text comment stays under the waves card: the sunny card's comment list is still
        // empty.
        assertEquals(0, ((RecyclerView) row(list, 1).findViewById(R.id.comments_list)).getAdapter().getItemCount());

        // Held without the microphone allowed, record asks for it; once allowed it records, and
        // the voice comment goes under its own card only.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        View record = row(list, 0).findViewById(R.id.record_comment);
        long down = System.currentTimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The touch down on record while the permission is denied leaves a permission request on
        // the activity; its request code and permissions are passed back to
        // onRequestPermissionsResult with a granted result.
        ShadowActivity.PermissionsRequest asked = shadowOf(tagScreen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tagScreen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor("the recording to start", () -> true);
        // Once recording starts there must be exactly one empty file in RecordModel.AUDIO_DIR
        // whose name contains "_ool_comment".
        File[] files = new File(RecordModel.AUDIO_DIR).listFiles(
                f -> f.getName().contains("_ool_comment") && f.length() == 0);
        assertEquals("one recording", 1, files.length);
        record(files[0], 1);
        // The sleep and the ACTION_UP stamped 1100 ms after the down make the hold last 1.1 s; the
        // voice comment then takes the waves post's commentCount from 1 to 2, with still none
        // under sunny.
        Thread.sleep(1100);
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor("the voice comment kept", () -> stored(waves, me).get("commentCount").getAsInt() == 2);
        assertEquals(0, ((RecyclerView) row(list, 1).findViewById(R.id.comments_list)).getAdapter().getItemCount());

        click(row(list, 0).findViewById(R.id.sharebtn));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.sharefb));
        waitFor("the share kept", () -> stored(waves, me).get("shareCount").getAsInt() == 1);
        assertEquals("1", text(row(list, 0), R.id.share_count));

        // "@bo" asks the people search; bob, picked, is mentioned by that comment only
        MultiAutoCompleteTextView box = row(list, 1).findViewById(R.id.new_comment_text);
        typeMentionOfBob(box, "Hi");
        waitFor("bob suggested", () -> box.getAdapter().getCount() == 1);
        box.showDropDown();
        box.onCommitCompletion(new CompletionInfo(0, 0, "@bob"));
        // Both sends are made while the test holds the backend's lock; the stored result must
        // still pair "Hi @bob" with bob and leave "Thanks" with none, so a picked mention must not
        // carry over into the next comment typed in the same box.
        synchronized (backend) {
            click(row(list, 1).findViewById(R.id.send_comment));
            type(row(list, 1).findViewById(R.id.new_comment_text), "Thanks");
            click(row(list, 1).findViewById(R.id.send_comment));
        }
        waitFor("both comments kept", () -> stored(sunny, me).get("commentCount").getAsInt() == 2);
        // The mention is kept in the comment text as "@bob :" plus bob's id, so with an id of 2
        // the map would read {Hi @bob :2=1, Thanks=0}.
        assertEquals("{Hi @bob :" + id(bob) + "=1, Thanks=0}", mentionsPerComment(sunny, me).toString());

        // a turned screen keeps one list
        ActivityController<TagPostsActivity> turned = Robolectric.buildActivity(TagPostsActivity.class).setup();
        turned.recreate();
        // After recreate the fragment manager must hold exactly one TagPostsFragment, not one from
        // before the turn and one from after.
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TagPostsFragment).count());

        // A #tag in a comment opens the same screen.
        tagScreen.finish();
        // Feed row 0 is "Quiet night", whose one comment is bob's "Better at the #beach"; its link
        // opens a new tag screen that again lists the two tagged posts.
        TextView comment = rows(row(feed, 0).findViewById(R.id.comments_list), 1).get(0).findViewById(R.id.comment_body);
        clickLink(comment, "#beach");
        rows(fragment(next(TagPostsActivity.class), TagPostsFragment.class).getView().findViewById(R.id.posts_recycler_view), 2);
    }

    @Test
    public void tagPostsThatCannotLoadSaySo() {
        logIn(user("ann"));
        User me = UserRepository.getInstance().getUser();
        backend.call("POST", "users/logout/" + me.getUserId(), me.getAuthToken(), null); // the session ended
        // The tag is handed over through the static selectedTag field, so it is set before the
        // activity starts; with the session already ended the load fails and the internet_error
        // string is shown as a toast.
        TagPostsActivity.selectedTag = "#beach";
        start(TagPostsActivity.class);
        waitFor("the error", () -> app.getString(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
