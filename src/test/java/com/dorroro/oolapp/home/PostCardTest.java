package com.dorroro.oolapp.home;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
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

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostCardTest extends AppTest {

    @Test
    public void playingAPostPlaysItsChangerAndNoiseAndCountsTheListen() {
        JsonObject ann = user("ann"), bob = user("bob");
        follow(ann, bob);
        post(bob, "calm");
        // changer 4 plays at 16000/11025 of the file's rate; noise 2 is the street
        int street = post(bob, "street voice", 4, 2);
        View card = card(feed(logIn(ann)), "street voice");
        WaveformView waveform = card.findViewById(R.id.waveform);

        click(card.findViewById(R.id.play_button));
        waitFor("the voice to play", () -> playedRate > 0 && waveform.getVisibility() == View.VISIBLE);
        assertTrue(waveform.hasSoundFile());
        assertEquals(44100 * 16000 / 11025, playedRate);
        assertEquals(R.raw.street, shadowOf(NoiseAdapter.ring).getSourceResId());
        assertTrue(NoiseAdapter.ring.isPlaying());
        assertEquals("1", text(card, R.id.play_count));
        waitFor("the listen sent", () -> stored(street, ann).get("listenCount").getAsInt() == 1);
        // the stored post counts the listen, not a like
        waitFor("the listen stored", () -> storedLocally(street).getListenCount() == 1);
        assertEquals(0, storedLocally(street).getLikesCount());

        click(card.findViewById(R.id.play_button));
        assertEquals(View.INVISIBLE, waveform.getVisibility());
        assertFalse(NoiseAdapter.ring.isPlaying());
        assertEquals(1, stored(street, ann).get("listenCount").getAsInt());
    }

    @Test
    public void aVoiceMissingOnS3ShowsNotFound() {
        JsonObject ann = user("ann");
        publish(ann, "lost voice", id(ann) + "_1_ool_voice--0--0.mp3");
        View card = card(feed(logIn(ann)), "lost voice");
        click(card.findViewById(R.id.play_button));
        waitFor("the not-found label", () -> card.findViewById(R.id.notfoundtxt).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, card.findViewById(R.id.play_button).getVisibility());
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

        click(card.findViewById(R.id.like_btn));
        click(card.findViewById(R.id.favorite_btn));
        waitFor("the backend to keep them", () -> stored(his, ann).get("liked").getAsBoolean()
                && stored(his, ann).get("favorite").getAsBoolean());
        assertCounts(card, "1", R.color.like_color, "1", R.color.favorite_color);
        reload(home);
        card = card(list, "his");
        assertCounts(card, "1", R.color.like_color, "1", R.color.favorite_color);

        click(card.findViewById(R.id.like_btn));
        click(card.findViewById(R.id.favorite_btn));
        waitFor("the backend to drop them", () -> stored(his, ann).get("likesCount").getAsInt() == 0
                && stored(his, ann).get("favoritesCount").getAsInt() == 0);
        assertCounts(card, "0", R.color.black_color, "0", R.color.black_color);
        reload(home);
        assertCounts(card(list, "his"), "0", R.color.black_color, "0", R.color.black_color);

        // share to Facebook from the card's menu
        View shared = card(list, "his");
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
        return Realm.getDefaultInstance().where(Post.class).equalTo("postId", postId).findFirst();
    }

    private void assertCounts(View card, String likes, int likeColor, String favourites, int favouriteColor) {
        assertEquals(likes + " " + favourites, text(card, R.id.like_count) + " " + text(card, R.id.favorites_count));
        assertEquals(tint(likeColor), ((ImageView) card.findViewById(R.id.like_btn)).getColorFilter());
        assertEquals(tint(favouriteColor), ((ImageView) card.findViewById(R.id.favorite_btn)).getColorFilter());
    }

    private PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(ContextCompat.getColor(app, color), PorterDuff.Mode.MULTIPLY);
    }
}
