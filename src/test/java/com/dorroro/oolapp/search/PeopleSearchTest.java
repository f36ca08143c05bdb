/*
 * Drives the People tab of the Search screen under Robolectric against the in-test backend. Each
 * test signs users up, logs in as "me", switches home to tab 1 and stores the search view and its
 * user list in fields that the small helpers below read. The tests cover suggestion paging and
 * refresh, searching by button and by the keyboard's search key, the not-found, empty and cleared
 * searches, following from a row, opening a profile from a row, and searching after the activity
 * is recreated.
 */
package com.dorroro.oolapp.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.search.view.view.SearchFragment;
import com.dorroro.oolapp.user_profile.view.AnotherUserProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDrawable;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PeopleSearchTest extends AppTest {

    /**
     * These are set by openPeople and re-pointed after a recreate, because search, names and
     * background read whichever views these fields hold.
     */
    private HomeActivity home;
    private View search;
    private RecyclerView list;

    /** Logs in as "me" and opens the People tab of Search, after the given people signed up; my id. */
    private int openPeople(String... usernames) {
        for (String name : usernames) {
            backend.signup(name + "@example.com", "secret1", name, name.toUpperCase(), "Smith");
        }
        // The signup reply is JSON, and its userId is returned so tests can read my followee count
        // from the backend.
        int me = backend.signup("me@example.com", "secret1", "me", "Mary", "Major").get("userId").getAsInt();
        home = logIn("me@example.com", "secret1");
        // The SearchFragment is looked up only after switching to tab 1, and its view supplies the
        // search box and the users list.
        tab(home, 1);
        search = fragment(home, SearchFragment.class).getView();
        list = search.findViewById(R.id.users_recycler_view);
        return me;
    }

    /**
     * Takes the button path; the first test also searches with the keyboard's search key.
     */
    private void search(String text) {
        ((EditText) search.findViewById(R.id.edSearch)).setText(text);
        click(search.findViewById(R.id.goSearchBtn));
    }

    /**
     * The assertions compare this text of each shown row with usernames.
     */
    private List<String> names() {
        return texts(list, R.id.peopleFName);
    }

    /** The drawable resource a view's background was made from. */
    private static int background(View view) {
        // The shadow remembers the resource id a drawable was created from, so follow states can
        // be compared as drawable ids.
        return ((ShadowDrawable) shadowOf(view.getBackground())).getCreatedFromResId();
    }

    @Test
    public void peopleAreSuggestedPagedSearchedAndCleared() {
        // The celebrity signs up before the twelve others and is expected first in the
        // suggestions.
        backend.markCelebrity(backend.signup("lou@example.com", "secret1", "lou", "Lou", "Star")
                .get("userId").getAsInt());
        openPeople("ann", "bob", "cat", "dan", "eve", "fay", "gus", "hal", "ivy", "jon", "kim", "star");
        // The first page holds ten rows: the celebrity, then the first nine other signups in
        // signup order.
        waitFor("the first page of suggestions", () -> rows(list).size() == 10);
        assertEquals(Arrays.asList("lou", "ann", "bob", "cat", "dan", "eve", "fay", "gus", "hal", "ivy"), names());
        // The celebrity's row is the celebrity layout, with its mark.
        assertNotNull(rows(list).get(0).findViewById(R.id.follow_state));
        assertNull(rows(list).get(1).findViewById(R.id.follow_state));

        scrollToEnd(list);
        // Fourteen users signed up but thirteen rows appear in all, because "me" is not among the
        // suggestions.
        waitFor("the second page", () -> rows(list).size() == 13);
        assertEquals(Arrays.asList("jon", "kim", "star"), names().subList(10, 13));

        // The refresh handler is called directly, as a pull-down would call it, and the list must
        // drop back to one page of ten.
        fragment(home, SearchFragment.class).adapter.getPeopleFragment().onRefresh(); // pulled down
        waitFor("the list again from its first page", () -> rows(list).size() == 10);

        // By name, with the keyboard's search key: "star" is a username and a last name.
        EditText box = search.findViewById(R.id.edSearch);
        box.setText("star");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The username "star" and lou's last name Star both match, and lou is listed first.
        waitFor("the matches", () -> names().equals(Arrays.asList("lou", "star")));

        search("nobody");
        View notFound = search.findViewById(R.id.searchErrorImg);
        // No match shows the not-found image and hides the list.
        waitFor("nobody found", () -> notFound.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        search(""); // an empty search shows the suggestions again
        waitFor("the suggestions", () -> list.getVisibility() == View.VISIBLE && rows(list).size() == 10);
        assertEquals(View.GONE, notFound.getVisibility());

        search("ann");
        waitFor("ann", () -> names().equals(Arrays.asList("ann")));
        // Clearing must empty the box and, like an empty search, bring back the ten suggestions.
        click(search.findViewById(R.id.clearSearchBtn));
        assertEquals("", box.getText().toString());
        waitFor("the suggestions after clearing", () -> rows(list).size() == 10);
    }

    @Test
    public void followingFromTheListIsKeptAndARowOpensTheProfile() {
        // Only ann and bob are listed, so row 1 is bob.
        int me = openPeople("ann", "bob");
        waitFor("the suggestions", () -> rows(list).size() == 2);

        View follow = rows(list).get(1).findViewById(R.id.followPeople);
        // The background drawable carries the follow state: follow_blue before a click and
        // followed_blue after it. The change shows at once, before the backend confirms it.
        assertEquals(R.drawable.follow_blue, background(follow));
        click(follow);
        assertEquals(R.drawable.followed_blue, background(follow));
        waitFor("the backend to keep the follow", () -> backend.user(me).get("followeesCount").getAsInt() == 1);
        click(follow);
        assertEquals(R.drawable.follow_blue, background(follow));
        waitFor("the backend to drop the follow", () -> backend.user(me).get("followeesCount").getAsInt() == 0);
        // A third click checks that repeated toggles still reach the backend, and it leaves bob
        // followed for the profile check below.
        click(follow);
        waitFor("the follow again", () -> backend.user(me).get("followeesCount").getAsInt() == 1);

        // One's own row, found by name, has no follow button.
        search("me");
        waitFor("my own row", () -> names().equals(Arrays.asList("me")));
        assertEquals(View.GONE, rows(list).get(0).findViewById(R.id.followPeople).getVisibility());

        search("bob");
        waitFor("bob", () -> names().equals(Arrays.asList("bob")));
        // Tapping the name opens bob's profile, where the follow kept above makes the button read
        // Following.
        click(rows(list).get(0).findViewById(R.id.peopleFName));
        AnotherUserProfileActivity profile = next(AnotherUserProfileActivity.class);
        TextView username = profile.findViewById(R.id.username);
        waitFor("bob's profile", () -> username.getText().toString().equals("@bob"));
        assertEquals("Following", ((TextView) profile.findViewById(R.id.follow_profile_button)).getText().toString());
    }

    @Test
    public void searchingAfterTheDeviceTurns() {
        openPeople("ann", "bob");
        // A separate HomeActivity is built and recreated to act as the device turn, so the fields
        // must be re-pointed at its views.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        screen.recreate(); // the device turns
        home = screen.get();
        // The recreated window is laid out before its views are searched.
        layOut(home.getWindow().getDecorView(), 1920);
        search = fragment(home, SearchFragment.class).getView();
        list = search.findViewById(R.id.users_recycler_view);
        search("ann");
        waitFor("ann", () -> names().equals(Arrays.asList("ann")));
    }
}
