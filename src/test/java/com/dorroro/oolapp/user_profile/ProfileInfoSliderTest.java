/*
 * Tests the profile info slider for the logged-in user and for another user. Each test seeds the
 * backend with accounts, follows, a post with two listens and a text and voice bio, then opens the
 * profile through the UI. It waits for the slider, the view of a child fragment that slider()
 * finds by tag, to show loaded data, then checks its counts and bio. Tapping a statistics column
 * opens FollowersActivity; listed() reads its rows and finishes it, so every column can be tapped
 * from the same slider.
 */
package com.dorroro.oolapp.user_profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.search.view.view.PeopleFragment;
import com.dorroro.oolapp.user_profile.view.AnotherProfileFragment;
import com.dorroro.oolapp.user_profile.view.AnotherUserProfileActivity;
import com.dorroro.oolapp.user_profile.view.FollowersActivity;
import com.dorroro.oolapp.user_profile.view.ProfileFragment;
import com.dorroro.oolapp.util.mywave.soundfile.WaveformView;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Issue 11, job 2: the own profile's info slider (statistics, bio, voice bio). */
public class ProfileInfoSliderTest extends AppTest {

    @Test
    public void sliderShowsCountsOpensFollowersAndPlaysTheVoiceBio() throws Exception {
        JsonObject ann = backend.signup("ann@example.com", "secret1", "ann", "Ann", "Lee");
        JsonObject bob = backend.signup("bob@example.com", "secret1", "bob", "Bob", "Fan");
        JsonObject cy = backend.signup("cy@example.com", "secret1", "cy", "Cy", "Star");
        // follow(a, b) makes a follow b, as the expected lists show: ann ends with followers bob
        // and cy (count 2) and following only cy (count 1).
        follow(bob, ann);
        follow(cy, ann);
        follow(ann, cy);
        int song = post(ann, "hi");
        // Two listens by two different users give the ools count of 2 asserted below, while the
        // posts count stays 1.
        backend.call("POST", "posts/" + song + "/listen", token(bob), null);
        backend.call("POST", "posts/" + song + "/listen", token(cy), null);
        byte[] voice = {1, 2, 3, 4, 5};
        // The clip is stored under the key that the bioVoice field below names, so playing the
        // voice bio has these exact bytes to fetch.
        backend.putObject("ann_bio_voice.mp3", voice);
        backend.call("PUT", "users/" + id(ann) + "/basic_profile", token(ann),
                "{\"bioText\":\"I sing\",\"bioVoice\":\"ann_bio_voice.mp3\"}");

        HomeActivity home = logIn("ann@example.com", "secret1");
        ProfileFragment profile = openProfile(home);
        // slider(profile) is evaluated again on each poll because the child fragment may not exist
        // yet, and a non-empty bio shows the profile data has arrived.
        waitFor("the slider", () -> slider(profile) != null && text(slider(profile), R.id.bio_text).length() > 0);
        View slider = slider(profile);

        assertEquals("2", text(slider, R.id.followers_count));
        assertEquals("1", text(slider, R.id.following_count));
        assertEquals("1", text(slider, R.id.posts_count));
        assertEquals("2", text(slider, R.id.ools_count));
        // listed() collects into a TreeSet, so toString gives the names sorted, "[bob, cy]",
        // whatever order the rows appear in.
        assertEquals("[bob, cy]", listed(slider, R.id.followers_layout).toString());
        assertEquals("[cy]", listed(slider, R.id.following_layout).toString());
        assertEquals("I sing", text(slider, R.id.bio_text));

        click(slider.findViewById(R.id.bio_play_button));
        WaveformView waveform = slider.findViewById(R.id.bio_waveform);
        // Playback counts as started only when the waveform is initialized and playedRate is above
        // zero; the bytes at BIO_VOICE are then compared with the uploaded clip.
        waitFor("the voice bio to play", () -> waveform.isInitialized() && playedRate > 0);
        assertArrayEquals(voice, Files.readAllBytes(new File(BIO_VOICE).toPath()));
    }

    @Test
    public void anotherUsersSliderListsTheirFollowersAndFollowing() {
        JsonObject mira = user("mira"), tomas = user("tomas"), zed = user("zed");
        // zed follows mira, the logged-in user, so if the slider showed mira's lists instead of
        // tomas's the assertions below would fail.
        follow(zed, mira);
        follow(user("ivo"), tomas);
        follow(user("lena"), tomas);
        follow(mira, tomas);
        follow(tomas, zed);
        logIn(mira);
        // The static userID must be set before the activity starts, because it decides whose
        // profile is shown.
        AnotherUserProfileActivity.userID = id(tomas);
        AnotherProfileFragment profile = fragment(start(AnotherUserProfileActivity.class), AnotherProfileFragment.class);
        // Waiting for "3" means tomas's data has loaded: his followers are ivo, lena and mira, and
        // he follows only zed.
        waitFor("tomas's slider", () -> slider(profile) != null && "3".equals(text(slider(profile), R.id.followers_count)));
        assertEquals("[ivo, lena, mira]", listed(slider(profile), R.id.followers_layout).toString());
        assertEquals("[zed]", listed(slider(profile), R.id.following_layout).toString());
    }

    /**
     * Works for both profile fragments because both hold the slider under the same tag; it gives
     * null until that fragment is added and has a view.
     */
    private View slider(android.support.v4.app.Fragment profile) {
        android.support.v4.app.Fragment info = profile.getChildFragmentManager()
                .findFragmentByTag(ProfileFragment.USER_INFORMATION_FRAGMENT);
        return info == null ? null : info.getView();
    }

    /** Taps a statistics column and reads the usernames FollowersActivity lists. */
    private Set<String> listed(View slider, int column) {
        click(slider.findViewById(column));
        FollowersActivity followers = next(FollowersActivity.class);
        RecyclerView list = fragment(followers, PeopleFragment.class).usersRecyclerView;
        // Reading starts only after the first row is laid out; only rows attached to the
        // RecyclerView are read, which is enough for lists this short.
        waitFor("the list", () -> list.getChildCount() > 0);
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.peopleFName));
        }
        // Finishing the list screen returns to the slider, so the next column can be tapped.
        followers.finish();
        return names;
    }
}
