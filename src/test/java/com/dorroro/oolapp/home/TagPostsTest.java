package com.dorroro.oolapp.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.home.view.TagPostsActivity;
import com.dorroro.oolapp.home.view.TagPostsFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TagPostsTest extends AppTest {

    @Test
    public void hashtagOpensItsPostsWhichPlayLikeCommentAndShare() {
        JsonObject ann = user("ann"), bob = user("bob"), me = user("me");
        follow(me, ann);
        int sunny = post(ann, "Sunny #beach day");
        int waves = post(bob, "Waves at the #beach");
        int quiet = post(ann, "Quiet night");
        comment(bob, quiet, "Better at the #beach");
        HomeActivity home = logIn("me@example.com", "secret1");
        RecyclerView feed = feed(home);
        List<View> cards = rows(feed, 2);
        assertEquals("Sunny #beach day", text(cards.get(1), R.id.media_title));

        clickLink(cards.get(1).findViewById(R.id.media_title), "#beach");
        TagPostsActivity tagScreen = next(TagPostsActivity.class);
        View screen = fragment(tagScreen, TagPostsFragment.class).getView();
        assertEquals("#beach", text(screen, R.id.titletxt));
        RecyclerView list = screen.findViewById(R.id.posts_recycler_view);
        cards = rows(list, 2);
        assertEquals("Waves at the #beach", text(cards.get(0), R.id.media_title));
        assertEquals("Sunny #beach day", text(cards.get(1), R.id.media_title));

        click(cards.get(0).findViewById(R.id.play_button));
        waitFor("the voice playing", () -> row(list, 0).findViewById(R.id.waveform).getVisibility() == View.VISIBLE);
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
        assertEquals(0, ((RecyclerView) row(list, 1).findViewById(R.id.comments_list)).getAdapter().getItemCount());

        click(row(list, 0).findViewById(R.id.sharebtn));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.sharefb));
        waitFor("the share kept", () -> stored(waves, me).get("shareCount").getAsInt() == 1);
        assertEquals("1", text(row(list, 0), R.id.share_count));

        // A #tag in a comment opens the same screen.
        tagScreen.finish();
        TextView comment = rows(row(feed, 0).findViewById(R.id.comments_list), 1).get(0).findViewById(R.id.comment_body);
        clickLink(comment, "#beach");
        rows(fragment(next(TagPostsActivity.class), TagPostsFragment.class).getView().findViewById(R.id.posts_recycler_view), 2);
    }

    @Test
    public void tagPostsThatCannotLoadSaySo() {
        logIn(user("ann"));
        User me = UserRepository.getInstance().getUser();
        backend.call("POST", "users/logout/" + me.getUserId(), me.getAuthToken(), null); // the session ended
        TagPostsActivity.selectedTag = "#beach";
        start(TagPostsActivity.class);
        waitFor("the error", () -> app.getString(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
