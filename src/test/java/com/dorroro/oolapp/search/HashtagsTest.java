/*
 * Checks the search screen's hashtag tab: the tags used in ann's posts are listed most recently
 * used first, ten per page; a query narrows them or shows the not found image; and tapping a tag
 * opens TagPostsActivity with the posts that carry it.
 */
package com.dorroro.oolapp.search;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.home.view.TagPostsActivity;
import com.dorroro.oolapp.search.view.view.SearchFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class HashtagsTest extends AppTest {

    @Test
    public void tagsInUseArePagedSearchedAndOpenTheirPosts() {
        JsonObject ann = backend.signup("ann@example.com", "secret1", "ann", "Ann", "Lee");
        post(ann, "rain at night #rain #night #city");
        post(ann, "#sea #sun #sand #surf");
        post(ann, "#wind #storm #cloud #fog and #rain again");
        HomeActivity home = logInAsNewUser("bob");
        tab(home, 1);
        View search = fragment(home, SearchFragment.class).getView();
        ((TabLayout) search.findViewById(R.id.searchTabs)).getTabAt(1).select();
        RecyclerView list = search.findViewById(R.id.tags_recycler_view);

        // Most recently used first, ten a page.
        waitFor("the first page of tags", () -> rows(list).size() == 10);
        // The last post's tags come first in their written order, then the second post's; #rain is
        // listed once, at its latest use, so the first post adds only #night to this page and
        // #city to the second.
        assertEquals(Arrays.asList("#wind", "#storm", "#cloud", "#fog", "#rain", "#sea", "#sun", "#sand", "#surf",
                "#night"), texts(list, R.id.tagtxt));
        scrollToEnd(list);
        waitFor("the second page", () -> rows(list).size() == 11);
        assertEquals("#city", texts(list, R.id.tagtxt).get(10));

        EditText box = search.findViewById(R.id.edSearch);
        // "su" must match #sun and #surf and nothing else.
        box.setText("su");
        click(search.findViewById(R.id.goSearchBtn));
        waitFor("the matching tags", () -> texts(list, R.id.tagtxt).equals(Arrays.asList("#sun", "#surf")));

        box.setText("#zzz");
        click(search.findViewById(R.id.goSearchBtn));
        // The not found image is looked up in the list's grandparent view.
        View notFound = ((View) list.getParent().getParent()).findViewById(R.id.searchErrorImg);
        waitFor("no tag found", () -> notFound.getVisibility() == View.VISIBLE);

        box.setText("#rain");
        click(search.findViewById(R.id.goSearchBtn));
        waitFor("#rain", () -> list.getVisibility() == View.VISIBLE
                && texts(list, R.id.tagtxt).equals(Arrays.asList("#rain")));
        // Tapping #rain opens the tag screen with #rain as its title and the two posts that use
        // it.
        click(rows(list).get(0).findViewById(R.id.tagtxt));
        TagPostsActivity tagPosts = next(TagPostsActivity.class);
        RecyclerView posts = tagPosts.findViewById(R.id.posts_recycler_view);
        waitFor("the two posts tagged #rain", () -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2);
        assertEquals("#rain", ((TextView) tagPosts.findViewById(R.id.titletxt)).getText().toString());
    }
}
