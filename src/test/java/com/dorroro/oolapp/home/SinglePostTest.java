/*
 * Robolectric tests of the single post screen: opened from the owner's profile grid, and started
 * directly for a given post id. The first test plays the voice with its changer and noise, then
 * likes, favourites, comments and shares, and checks both the backend and the card. The second
 * checks thousand-style labels, a voice that fails to download, and recreation after a turn.
 * singlePost sets the static post id before starting the screen and waits until the card shows.
 */
package com.dorroro.oolapp.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.recording.view.NoiseAdapter;
import com.dorroro.oolapp.user_profile.view.SinglePostActivity;
import com.dorroro.oolapp.user_profile.view.SinglePostFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SinglePostTest extends AppTest {

    @Test
    public void ownPostOpensFromTheProfileGridAndTakesEverything() {
        JsonObject ann = user("ann"), bob = user("bob");
        post(ann, "older one");
        // Ann's post uses changer 2 and noise 3, and it is followed by ten newer posts from bob.
        int mine = post(ann, "my #song", 2, 3);
        follow(ann, bob);
        // ten newer posts fill the feed's first page, so ann's own are not in it
        for (int i = 0; i < 10; i++) {
            post(bob, "bob " + i);
        }
        HomeActivity home = logIn(ann);
        // Waiting for "bob 9" makes sure the feed has loaded before the profile tab is opened.
        card(feed(home), "bob 9");

        // Tab 4 opens ann's profile, whose grid must list only her two posts, newest first.
        tab(home, 4);
        RecyclerView grid = home.findViewById(R.id.mini_posts_wrapper);
        waitFor("ann's two posts in her grid", () -> grid.getChildCount() == 2);
        View item = grid.getChildAt(0);
        assertEquals("my #song", text(item, R.id.media_caption));
        click(item.findViewById(R.id.audio_image));
        SinglePostActivity single = next(SinglePostActivity.class);
        View card = single.findViewById(R.id.post_cardview);
        waitFor("the post", () -> card.getVisibility() == View.VISIBLE);
        assertEquals("ann", text(card, R.id.user_fullname));
        assertEquals("my #song", text(card, R.id.media_title));

        click(card.findViewById(R.id.play_button));
        waitFor("the voice to play", () -> playedRate > 0 && card.findViewById(R.id.waveform).getVisibility() == View.VISIBLE);
        // 44100 × 7717 / 11025 = 30868, the rate changer 2 is expected to give.
        assertEquals(44100 * 7717 / 11025, playedRate);
        assertEquals(R.raw.wind, shadowOf(NoiseAdapter.ring).getSourceResId());
        click(card.findViewById(R.id.play_button));
        // The second press stops the voice, and the listen must reach the backend.
        waitFor("the listen sent", () -> stored(mine, ann).get("listenCount").getAsInt() == 1);
        assertEquals("1", text(card, R.id.play_count));

        // All four actions are taken on ann's own post before one wait checks that the backend
        // kept each of them.
        click(card.findViewById(R.id.like_btn));
        click(card.findViewById(R.id.favorite_btn));
        ((EditText) card.findViewById(R.id.new_comment_text)).setText("my own words");
        click(card.findViewById(R.id.send_comment));
        click(card.findViewById(R.id.sharebtn));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.sharefb));
        waitFor("the backend to keep all", () -> {
            JsonObject post = stored(mine, ann);
            return post.get("liked").getAsBoolean() && post.get("favorite").getAsBoolean()
                    && post.get("commentCount").getAsInt() == 1 && post.get("shareCount").getAsInt() == 1;
        });
        // The stored comment's text must be the typed text.
        assertEquals("my own words", stored(mine, ann).getAsJsonArray("comments").get(0).getAsJsonObject().get("commentText").getAsString());
        waitFor("the counts", () -> text(card, R.id.like_count).equals("1") && text(card, R.id.favorites_count).equals("1")
                && text(card, R.id.share_count).equals("1"));
        assertEquals("1", text(card, R.id.comments_count));
        // The comment list on the card must hold the one new comment as well as count it.
        assertEquals(1, ((RecyclerView) card.findViewById(R.id.comments_list)).getAdapter().getItemCount());
    }

    @Test
    public void countsInThousandsGoOnAVoiceThatFailsToDownloadCanBePlayedAgainAndTurningKeepsOnePost() {
        JsonObject ann = user("ann"), bob = user("bob");
        int loud = post(bob, "loud one");
        // 1000 listens and 1000 shares give both labels "1K".
        for (int i = 0; i < 1000; i++) {
            backend.call("POST", "posts/" + loud + "/listen", token(ann), null);
            backend.call("POST", "posts/" + id(ann) + "/post/" + loud + "/shareOnFB", token(ann), null);
        }
        // The voice key is published but never stored, so its download fails.
        int lost = publish(bob, "lost voice", id(bob) + "_1_ool_voice--0--0.mp3"); // not in the bucket
        logIn(ann);

        View card = singlePost(loud);
        assertEquals("1K", text(card, R.id.play_count));
        assertEquals("1K", text(card, R.id.share_count));
        click(card.findViewById(R.id.play_button));
        waitFor("the voice to play", () -> playedRate > 0);
        // Even after the play, the play label must still read "1K".
        assertEquals("1K", text(card, R.id.play_count));
        click(card.findViewById(R.id.sharebtn));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.sharefb));
        waitFor("the share sent", () -> stored(loud, ann).get("shareCount").getAsInt() == 1001);
        // The backend counts 1001 shares while the label must still read "1K".
        assertEquals("1K", text(card, R.id.share_count));

        View lostCard = singlePost(lost);
        click(lostCard.findViewById(R.id.play_button));
        // After the failed download the play button is back and the loading indicator is gone, so
        // the voice can be played again.
        waitFor("the play button back", () -> lostCard.findViewById(R.id.play_button).getVisibility() == View.VISIBLE
                && lostCard.findViewById(R.id.loadingind).getVisibility() != View.VISIBLE);

        // the screen turned: one post fragment, the restored one, still showing the post
        ActivityController<SinglePostActivity> turned = Robolectric.buildActivity(SinglePostActivity.class).setup().recreate();
        waitFor("the post again", () -> turned.get().findViewById(R.id.post_cardview).getVisibility() == View.VISIBLE);
        // Exactly one SinglePostFragment must exist after recreation.
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SinglePostFragment).count());
        assertFalse(turned.get().isFinishing());
    }

    /** The single post screen for a post, once it shows the post. */
    private View singlePost(int postId) {
        // The id is set before the screen starts so that the screen shows this post.
        SinglePostActivity.postId = postId;
        View card = start(SinglePostActivity.class).findViewById(R.id.post_cardview);
        waitFor("the post", () -> card.getVisibility() == View.VISIBLE);
        return card;
    }
}
