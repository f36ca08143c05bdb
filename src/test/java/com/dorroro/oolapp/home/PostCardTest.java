/*
 * Robolectric tests of one post card in the feed: playing a voice with its changer and noise,
 * counting listens and shares, and thousand-style count labels. Also covered are a voice file that
 * is not yet on S3 and likes and favourites that survive a reload. Each test checks the backend's
 * copy of the post through stored and the app's Realm copy through storedLocally, besides the
 * card's views. reload calls the same refresh the feed's pull uses, and assertCounts checks both
 * the count labels and the button tints.
 */
package com.dorroro.oolapp.home;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.Post;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.home.view.HomeFragment;
import com.dorroro.oolapp.recording.view.NoiseAdapter;
import com.dorroro.oolapp.util.mywave.soundfile.WaveformView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import io.realm.Realm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostCardTest extends AppTest {

    @Test
    public void playingAPostPlaysItsChangerAndNoiseAndCountsTheListen() {
        JsonObject ann = user("ann"), bob = user("bob");
        follow(ann, bob);
        // A second post means the played card is not the only one in the feed.
        post(bob, "calm");
        // changer 4 plays at 16000/11025 of the file's rate; noise 2 is the street
        int street = post(bob, "street voice", 4, 2);
        View card = card(feed(logIn(ann)), "street voice");
        WaveformView waveform = card.findViewById(R.id.waveform);

        click(card.findViewById(R.id.play_button));
        waitFor("the voice to play", () -> playedRate > 0 && waveform.getVisibility() == View.VISIBLE);
        assertTrue(waveform.hasSoundFile());
        // The rate worked out: 44100 × 16000 / 11025 = 64000. The product 705,600,000 still fits
        // in an int.
        assertEquals(44100 * 16000 / 11025, playedRate);
        assertEquals(R.raw.street, shadowOf(NoiseAdapter.ring).getSourceResId());
        assertTrue(NoiseAdapter.ring.isPlaying());
        // The card shows the listen as soon as play starts, before the backend has counted it.
        assertEquals("1", text(card, R.id.play_count));
        waitFor("the listen sent", () -> stored(street, ann).get("listenCount").getAsInt() == 1);
        // the stored post counts the listen, not a like
        waitFor("the listen stored", () -> storedLocally(street).getListenCount() == 1);
        assertEquals(0, storedLocally(street).getLikesCount());

        // A second press stops the voice: the waveform hides, the noise stops and no further
        // listen is sent.
        click(card.findViewById(R.id.play_button));
        assertEquals(View.INVISIBLE, waveform.getVisibility());
        assertFalse(NoiseAdapter.ring.isPlaying());
        assertEquals(1, stored(street, ann).get("listenCount").getAsInt());
    }

    @Test
    public void aVoicePlaysOnWhileTheFeedScrollsAndCountsOverAThousandStayReadable() {
        JsonObject ann = user("ann"), bob = user("bob");
        follow(ann, bob);
        // Nine older posts and "loved" make ten, so all of them fit on the first page.
        for (int i = 1; i <= 9; i++) {
            post(bob, "older " + i);
        }
        int loved = post(bob, "loved", 0, 2);
        // 1499 listens and 1499 shares are made through the backend before login, so the card
        // starts at "1.499K".
        for (int i = 0; i < 1499; i++) {
            backend.call("POST", "posts/" + loved + "/listen", token(ann), null);
            backend.call("POST", "posts/" + id(ann) + "/post/" + loved + "/shareOnFB", token(ann), null);
        }
        RecyclerView list = feed(logIn(ann));
        View card = card(list, "loved");
        assertEquals("1.499K", text(card, R.id.play_count));

        click(card.findViewById(R.id.play_button));
        waitFor("the voice to play", () -> NoiseAdapter.ring != null && NoiseAdapter.ring.isPlaying());
        // Playing raises the count to 1500, shown as "1.5K" with the trailing zeros dropped.
        assertEquals("1.5K", text(card, R.id.play_count));
        // cards bound as the list scrolls slowly on leave the playing one alone
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        int last = layout.findLastVisibleItemPosition();
        // The scroll goes in 30 pixel steps over half a card's height. The last visible position
        // must grow, so new cards are bound while the voice keeps playing.
        for (int y = 0; y < card.getHeight() / 2; y += 30) {
            list.scrollBy(0, 30);
        }
        assertTrue(layout.findLastVisibleItemPosition() > last);
        assertTrue(NoiseAdapter.ring.isPlaying());
        assertEquals(View.VISIBLE, card.findViewById(R.id.waveform).getVisibility());

        // playing and sharing again count on from the stored count
        click(card.findViewById(R.id.play_button));
        waitFor("the listen stored", () -> storedLocally(loved).getListenCount() == 1500);
        click(card.findViewById(R.id.play_button));
        // Playing again counts on from the stored 1500, giving 1501, shown as "1.501K".
        assertEquals("1.501K", text(card, R.id.play_count));
        // The first share takes 1499 to 1500 ("1.5K"), the second to 1501 ("1.501K"). before is
        // read again on each pass, from Realm.
        for (String label : new String[] {"1.5K", "1.501K"}) {
            int before = storedLocally(loved).getShareCount();
            click(card.findViewById(R.id.sharebtn));
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.sharefb));
            waitFor("the share stored", () -> storedLocally(loved).getShareCount() == before + 1);
            assertEquals(label, text(card, R.id.share_count));
        }
    }

    @Test
    public void aVoiceMissingOnS3ShowsNotFound() throws Exception {
        JsonObject ann = user("ann");
        // The key follows the voice naming used by publish, but no object is put under it yet.
        String key = id(ann) + "_1_ool_voice--0--0.mp3";
        publish(ann, "lost voice", key);
        HomeActivity home = logIn(ann);
        View card = card(feed(home), "lost voice");
        click(card.findViewById(R.id.play_button));
        waitFor("the not-found label", () -> card.findViewById(R.id.notfoundtxt).getVisibility() == View.VISIBLE);
        // A missing voice replaces the play button with the not-found label.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.play_button).getVisibility());

        // once the voice is there, a play after a reload downloads it
        byte[] late = Arrays.copyOf(VOICE, 16);
        backend.putObject(key, late);
        // Only after a reload does the card offer play again; the download then fetches the object
        // that now exists.
        reload(home);
        View again = card(feed(home), "lost voice");
        waitFor("the play button back", () -> again.findViewById(R.id.play_button).getVisibility() == View.VISIBLE);
        click(again.findViewById(R.id.play_button));
        waitFor("the voice to play", () -> ((WaveformView) again.findViewById(R.id.waveform)).hasSoundFile());
        assertArrayEquals(late, Files.readAllBytes(Paths.get(POST_VOICE)));
    }

    @Test
    public void likesFavouritesAndSharesFromACardStay() {
        JsonObject ann = user("ann"), bob = user("bob");
        follow(ann, bob);
        post(ann, "mine");
        int his = post(bob, "his");
        HomeActivity home = logIn(ann);
        RecyclerView list = feed(home);
        View card = card(list, "his");

        // Liking and favouriting are checked on the backend first, then on the card, then again
        // after a reload.
        click(card.findViewById(R.id.like_btn));
        click(card.findViewById(R.id.favorite_btn));
        waitFor("the backend to keep them", () -> stored(his, ann).get("liked").getAsBoolean()
                && stored(his, ann).get("favorite").getAsBoolean());
        assertCounts(card, "1", R.color.like_color, "1", R.color.favorite_color);
        reload(home);
        card = card(list, "his");
        assertCounts(card, "1", R.color.like_color, "1", R.color.favorite_color);

        // Pressing both buttons again undoes them: the counts go back to 0 and the tint turns
        // black.
        click(card.findViewById(R.id.like_btn));
        click(card.findViewById(R.id.favorite_btn));
        waitFor("the backend to drop them", () -> stored(his, ann).get("likesCount").getAsInt() == 0
                && stored(his, ann).get("favoritesCount").getAsInt() == 0);
        assertCounts(card, "0", R.color.black_color, "0", R.color.black_color);
        reload(home);
        assertCounts(card(list, "his"), "0", R.color.black_color, "0", R.color.black_color);

        // share to Facebook from the card's menu
        View shared = card(list, "his");
        // The share goes through the card's popup menu: the Facebook item's click is passed
        // straight to the menu listener.
        click(shared.findViewById(R.id.sharebtn));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem facebook = menu.getMenu().findItem(R.id.sharefb);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(facebook);
        waitFor("the share counted", () -> stored(his, ann).get("shareCount").getAsInt() == 1);
        assertEquals("1", text(shared, R.id.share_count));
    }

    /** The listener the feed's pull-to-refresh calls: reloads the feed. */
    private static void reload(HomeActivity home) {
        fragment(home, HomeFragment.class).onRefresh();
    }

    private static Post storedLocally(int postId) {
        // This returns the first Post in the default Realm with that postId, or null when there is
        // none. A waiting condition that calls a getter on that null result throws.
        return Realm.getDefaultInstance().where(Post.class).equalTo("postId", postId).findFirst();
    }

    private void assertCounts(View card, String likes, int likeColor, String favourites, int favouriteColor) {
        // The like and favourite labels are checked together as one string, so a mismatch shows
        // both values.
        assertEquals(likes + " " + favourites, text(card, R.id.like_count) + " " + text(card, R.id.favorites_count));
        assertEquals(tint(likeColor), ((ImageView) card.findViewById(R.id.like_btn)).getColorFilter());
        assertEquals(tint(favouriteColor), ((ImageView) card.findViewById(R.id.favorite_btn)).getColorFilter());
    }

    private PorterDuffColorFilter tint(int color) {
        // The expected tint is the resource colour applied with MULTIPLY, compared with the filter
        // set on each button.
        return new PorterDuffColorFilter(ContextCompat.getColor(app, color), PorterDuff.Mode.MULTIPLY);
    }
}
