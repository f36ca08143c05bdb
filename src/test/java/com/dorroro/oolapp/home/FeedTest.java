/*
 * Robolectric tests of the home feed screen, each built from scratch. Each test creates users and
 * posts through the backend, logs one user in and drives the views it gets back, waiting until the
 * views or the stored post reach the expected state. Together the tests cover paging and caption
 * links, the tab bar, reloading by re-tapping Home and by pulling, the empty feed, the push badge,
 * and Home opened from a notification. They also cover comment mentions and the error shown once
 * the session has ended. Some steps run while holding the backend's monitor, so that the screen
 * acts before the backend answers.
 */
package com.dorroro.oolapp.home;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.home.view.HomeFragment;
import com.dorroro.oolapp.home.view.TagPostsActivity;
import com.dorroro.oolapp.services.OolFirebaseMessagingService;
import com.dorroro.oolapp.user_profile.view.AnotherUserProfileActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppTest {

    @Test
    public void feedPagesRefreshesAndFollowsTheTabBar() throws Exception {
        // Ann follows only bob, so carol's post must stay out of ann's feed even though it is
        // stored.
        JsonObject ann = user("ann"), bob = user("bob"), carol = user("carol");
        follow(ann, bob);
        picture(bob);
        List<String> expected = new ArrayList<>();
        // Even i goes to ann and odd i to bob. Inserting at index 0 keeps expected newest first,
        // so after the loop it reads "post 10", "post 9" and so on down to "post 1".
        for (int i = 1; i <= 10; i++) {
            post(i % 2 == 0 ? ann : bob, "post " + i);
            expected.add(0, "post " + i);
        }
        post(carol, "not followed");
        // The caption holds carol's mention with her id after a colon, plus a tag; both become
        // links checked below.
        String top = "hi @carol :" + id(carol) + " see #sunny";
        int topId = post(bob, top);
        expected.add(0, top);
        // Bob likes, favourites and comments on his own top post, and the same JSON body goes with
        // each call. That gives the 1, 1 and 1 asserted for likes, comments and favourites.
        for (String act : new String[] {"like", "favorite", "comment"}) {
            backend.call("POST", "users/" + id(bob) + "/post/" + topId + "/" + act, token(bob), "{\"commentText\":\"nice\"}");
        }
        // Ann's listen gives the play count of 1, while the share count stays 0.
        backend.call("POST", "posts/" + topId + "/listen", token(ann), null);

        HomeActivity home = logIn(ann);
        RecyclerView list = feed(home);
        View card = card(list, top);
        assertEquals("bob", text(card, R.id.user_fullname));
        // The duration label is relative to when the post was made, so the pattern accepts
        // anything from "now" to "5 minutes" of test time.
        assertTrue(text(card, R.id.media_duration).matches("now|1 minute|[2-5] minutes"));
        // The order is likes, comments, favourites, plays, shares.
        assertEquals("1 1 1 1 0", text(card, R.id.like_count) + " " + text(card, R.id.comments_count) + " "
                + text(card, R.id.favorites_count) + " " + text(card, R.id.play_count) + " " + text(card, R.id.share_count));
        ImageView icon = card.findViewById(R.id.user_icon);
        // The icon counts as loaded only once its drawable no longer comes from the unusericon
        // placeholder resource.
        waitFor("bob's picture", () -> icon.getDrawable() != null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.unusericon);
        // the mention opens carol's profile, the tag its posts
        TextView caption = card.findViewById(R.id.media_title);
        clickLink(caption, "@carol");
        // getNextStartedActivity removes the intent it returns, so the null check after the tab
        // loop sees only what the tabs started.
        assertEquals(AnotherUserProfileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The click handlers leave the chosen user and tag in static fields of the screens they
        // start, and the test reads them there.
        assertEquals(id(carol), AnotherUserProfileActivity.userID);
        clickLink(caption, "#sunny");
        assertEquals(TagPostsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("#sunny", TagPostsActivity.selectedTag);

        // scrolling to the end loads the second page (the backend pages by 10)
        assertEquals(String.join("|", expected), scrollThrough(list, 11));

        // the tab bar: the record tab opens nothing
        ViewPager pager = home.findViewById(R.id.app_main_view_pager);
        // The tabs are tapped in the order 1, 2, 3, 4, 0, and pageOfTab gives the page expected
        // after each tap. Tab 1 shows page 1, tab 2 (record) leaves page 1 showing, tab 3 shows
        // page 2, tab 4 shows page 3 and tab 0 shows page 0.
        int[] pageOfTab = {1, 1, 2, 3, 0};
        int[] order = {1, 2, 3, 4, 0};
        for (int i = 0; i < order.length; i++) {
            tab(home, order[i]);
            assertEquals("tab " + order[i], pageOfTab[i], pager.getCurrentItem());
        }
        // None of the five taps, record included, may have started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // re-tapping Home scrolls up, a second time reloads
        post(bob, "fresh");
        tab(home, 0);
        waitFor("the feed scrolled up", () -> !list.canScrollVertically(-1));
        assertTrue(text(list.getChildAt(0), R.id.media_title).startsWith("hi @carol"));
        tab(home, 0);
        card(list, "fresh");

        // pulling down reloads too
        post(ann, "pulled");
        // The pull helper ends by calling the layout's refresh listener, which loads "pulled".
        pull(home.findViewById(R.id.swipe_to_refresh));
        card(list, "pulled");
    }

    @Test
    public void emptyFeedShowsTheNoPostsImage() {
        // Dan follows no one, and eve's post makes sure the backend has posts he must not see.
        JsonObject dan = user("dan");
        post(user("eve"), "not followed");
        HomeActivity home = logIn(dan);
        View noPosts = fragment(home, HomeFragment.class).getView().findViewById(R.id.nopostsImg);
        waitFor("the no-posts image", () -> noPosts.getVisibility() == View.VISIBLE);
        // The no-posts image is not the only sign of an empty feed: the adapter must hold no items
        // too.
        assertEquals(0, feed(home).getAdapter().getItemCount());
    }

    @Test
    public void aPushCountsFromTheClearedBadgeAndANotificationOpensItsPageOnce() {
        JsonObject ann = user("ann"), bob = user("bob");
        int song = post(ann, "Song");
        // Bob's like on ann's post is what gives ann an unseen count to show on the badge.
        backend.call("POST", "users/" + id(bob) + "/post/" + song + "/like", token(bob), null);
        HomeActivity home = logIn(ann);
        Button badge = home.findViewById(R.id.counterbtn);
        waitFor("the unseen count", () -> badge.getVisibility() == View.VISIBLE);
        // Visiting tab 3 and coming back happens before the push; afterwards the badge must read
        // exactly "1".
        tab(home, 3);
        tab(home, 0);
        // The fake running task has HomeActivity on top, so code that asks ActivityManager for the
        // running tasks sees Home as the front screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, HomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // While this monitor is held, any backend work that also synchronizes on it waits. The
        // push is therefore handled and shown before the backend can answer anything.
        synchronized (backend) {
            Intent push = new Intent(app, OolFirebaseMessagingService.class)
                    .putExtra("user_name", "bob").putExtra("body", "liked your ool");
            // The messaging service gets the push intent through create and startCommand with
            // flags 0 and start id 1.
            Robolectric.buildService(OolFirebaseMessagingService.class, push).create().startCommand(0, 1);
            waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
            assertEquals("1", badge.getText().toString());
        }

        // Home opened from the notification shows its page, then the page the user picks
        ActivityController<HomeActivity> opened = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra(HomeActivity.STARTED_FROM_NOTIFICATION, true));
        synchronized (backend) {
            // Setup and layout run while the backend is held, so the page shown comes from the
            // notification flag and not from a backend answer.
            layOut(opened.setup().get().getWindow().getDecorView(), 1920);
        }
        ViewPager pager = opened.get().findViewById(R.id.app_main_view_pager);
        // Opening from a notification shows page 2.
        assertEquals(2, pager.getCurrentItem());
        tab(opened.get(), 0);
        // After the user picks page 0 and the screen goes through stop and restart, page 0 stays.
        // The notification's page is applied only once.
        opened.pause().stop().restart().start().resume();
        assertEquals(0, pager.getCurrentItem());

        // people suggested after the user left the screen are dropped
        View card = card(feed(opened.get()), "Song");
        synchronized (backend) {
            // The "@bo" query is typed and the screen paused before the backend can answer. No
            // assertion follows; the test ends with that answer still held back.
            type(card.findViewById(R.id.new_comment_text), "@bo");
            opened.pause();
        }
    }

    @Test
    public void aCommentSendsOnlyItsOwnMentions() {
        JsonObject ann = user("ann"), bob = user("bob");
        int song = post(ann, "Song");
        View card = card(feed(logIn(ann)), "Song");
        MultiAutoCompleteTextView box = card.findViewById(R.id.new_comment_text);
        // The first comment is "Hi" followed by a mention typed through the helper; the suggestion
        // list must then hold only bob.
        typeMentionOfBob(box, "Hi");
        waitFor("bob suggested", () -> box.getAdapter().getCount() == 1);
        box.showDropDown();
        // Committing "@bob" picks the suggested person for this comment.
        box.onCommitCompletion(new CompletionInfo(0, 0, "@bob"));
        // sent one after the other, before the first is answered
        synchronized (backend) {
            click(card.findViewById(R.id.send_comment));
            type(box, "Thanks");
            click(card.findViewById(R.id.send_comment));
        }
        waitFor("both comments kept", () -> stored(song, ann).get("commentCount").getAsInt() == 2);
        // The map pairs each stored comment text with its mention count: the first text holds
        // "@bob :" and bob's id and has 1 mention, "Thanks" has 0.
        assertEquals("{Hi @bob :" + id(bob) + "=1, Thanks=0}", mentionsPerComment(song, ann).toString());
    }

    /** A profile picture on S3 (a small PNG) set as the app's profile edit does. */
    private void picture(JsonObject user) throws Exception {
        // An 8 by 8 RGB image is encoded as PNG in memory. It is stored under the key
        // "<id>_pic.png", and the profile's pictureLocation is then set to that same key.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        backend.putObject(id(user) + "_pic.png", png.toByteArray());
        backend.call("PUT", "users/" + id(user) + "/basic_profile", token(user),
                Collections.singletonMap("pictureLocation", id(user) + "_pic.png"));
    }

    /** Scrolls down through the list until it has shown the given number of cards; their captions, top first. */
    private static String scrollThrough(RecyclerView list, int cards) {
        // Captions are gathered in child order and only once each, so seen lists the cards top
        // first even though each pass sees several cards again. Two cards with the same caption
        // would count as one.
        List<String> seen = new ArrayList<>();
        // Each time the condition is checked, it records the cards on screen and then scrolls half
        // a list height. With 11 cards, the last one can only come from the second page of 10.
        waitFor(cards + " cards", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                String caption = text(list.getChildAt(i), R.id.media_title);
                if (!seen.contains(caption)) {
                    seen.add(caption);
                }
            }
            list.scrollBy(0, list.getHeight() / 2);
            return seen.size() >= cards;
        });
        return String.join("|", seen);
    }

    /**
     * A finger dragging the list down from its top: the spinner shows. Its animation, at whose
     * end the layout calls its listener, runs only as a real screen draws, so the test calls the
     * listener the layout holds.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Every event shares the same down time, and each event time is later than the last.
        long at = SystemClock.uptimeMillis();
        // The finger goes down at y 20, moves in 40 pixel steps to y 400, and lifts there, far
        // enough for the layout to start refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(at, at + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(at, at + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        // The drag alone must leave the layout refreshing before its listener is called by hand.
        assertTrue(swipe.isRefreshing());
        // The listener is read by reflection from the layout's private mListener field. Renaming
        // that field in the support library would break this helper.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void aFeedThatCannotLoadWithNothingStoredSaysSo() {
        // Ann has no posts and follows no one, so the first load ends with the no-posts image.
        HomeActivity home = logIn(user("ann"));
        View page = fragment(home, HomeFragment.class).getView();
        waitFor("the empty feed", () -> page.findViewById(R.id.nopostsImg).getVisibility() == View.VISIBLE);
        User me = UserRepository.getInstance().getUser();
        // The logout uses the token the app stored, so the app's next request goes out with an
        // ended session.
        backend.call("POST", "users/logout/" + me.getUserId(), me.getAuthToken(), null); // the session ended
        fragment(home, HomeFragment.class).onRefresh();
        // The refresh must fail with the internet_error message as the latest toast.
        waitFor("the error", () -> app.getString(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
