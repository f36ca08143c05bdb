/*
 * Tests the settings screen: each row opens its screen, and the contacts row lists app users whose
 * mobile numbers match the device's phone numbers. Those numbers come from a test ContentProvider
 * registered under ContactsContract.AUTHORITY. DeviceContacts returns three fixed numbers for any
 * query, and ManyContacts returns eleven. Users get their mobiles through withMobile before the
 * provider is created and the user logs in. ManyContacts is used to check that the contact list
 * loads 10 users first and the rest after a scroll.
 */
package com.dorroro.oolapp.user_profile;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.follow_friends.view.FriendsToFollowActivity;
import com.dorroro.oolapp.search.view.view.PeopleFragment;
import com.dorroro.oolapp.user_profile.view.AboutActivity;
import com.dorroro.oolapp.user_profile.view.ChangePasswordActivity;
import com.dorroro.oolapp.user_profile.view.ContactsActivity;
import com.dorroro.oolapp.user_profile.view.EditProfileActivity;
import com.dorroro.oolapp.user_profile.view.PrivacyPolicyActivity;
import com.dorroro.oolapp.user_profile.view.SettingsActivity;
import com.dorroro.oolapp.user_profile.view.SettingsFragment;
import com.dorroro.oolapp.user_profile.view.TermsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /** The device's contacts provider, as far as the app reads it: the contacts' phone numbers. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only the NUMBER column, whatever projection, selection or order the
            // app asks for.
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The formats differ from the stored mobiles: cid's "+44 7700 900111" and dan's
            // "07700900222" must still match the first two numbers, eve's number is absent, and
            // the third matches no user.
            for (String number : new String[] {"07700 900111", "(0044) 7700-900222", "020 7946 0999"}) {
                cursor.addRow(new Object[] {number});
            }
            return cursor;
        }

        /**
         * Only query is used here; the other operations change nothing and return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void eachSettingsRowOpensItsScreen() {
        backend.signup("ann@example.com", "secret1", "ann", "Ann", "Lee");
        withMobile(backend.signup("cid@example.com", "secret1", "cid", "Cid", "Moe"), "+44 7700 900111");
        withMobile(backend.signup("dan@example.com", "secret1", "dan", "Dan", "Poe"), "07700900222");
        withMobile(backend.signup("eve@example.com", "secret1", "eve", "Eve", "Roe"), "07700900333");
        // The provider is registered under the contacts authority before the contacts row is
        // tapped, so the app's query reaches it.
        Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY);
        SettingsActivity settings = openSettings(logIn("ann@example.com", "secret1"));
        View rows = fragment(settings, SettingsFragment.class).getView();

        click(rows.findViewById(R.id.follow_layout));
        FriendsToFollowActivity friends = next(FriendsToFollowActivity.class);
        // Opened from settings, the friends screen keeps its continue button hidden.
        assertEquals(View.INVISIBLE, friends.findViewById(R.id.continue_to_home).getVisibility());

        click(rows.findViewById(R.id.contacts_layout));
        ContactsActivity contacts = next(ContactsActivity.class);
        View people = fragment(contacts, PeopleFragment.class).getView();
        // Only cid and dan are expected, in that order, because eve's mobile is not among the
        // device's numbers.
        RecyclerView list = list(people, R.id.users_recycler_view, 2);
        assertEquals("cid", text(row(list, 0), R.id.peopleFName));
        assertEquals("dan", text(row(list, 1), R.id.peopleFName));

        click(rows.findViewById(R.id.edit_layout));
        // peekNextStartedActivity leaves the intent queued, so its User extra can be checked
        // before next() takes the started activity.
        User edited = shadowOf(app).peekNextStartedActivity().getParcelableExtra(SettingsFragment.USER_INFORMATION);
        assertEquals("ann", edited.getUsername());
        next(EditProfileActivity.class);
        click(rows.findViewById(R.id.change_pass_layout));
        next(ChangePasswordActivity.class);
        assertPage(rows, R.id.privacy_layout, PrivacyPolicyActivity.class, "Privacy policy");
        assertPage(rows, R.id.terms_layout, TermsActivity.class, "Terms of use");
        assertEquals("About Ool 1.11 Beta", text(rows, R.id.aboutidtxt));
        assertPage(rows, R.id.about_layout, AboutActivity.class, "About OOL");
    }

    /** A device whose eleven contacts are all on OOL. */
    public static class ManyContacts extends DeviceContacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Makes the eleven numbers "07700 900110" to "07700 900120".
            for (int i = 10; i <= 20; i++) {
                cursor.addRow(new Object[] {"07700 9001" + i});
            }
            return cursor;
        }
    }

    @Test
    public void contactsOnOolArePagedIn() {
        for (int i = 10; i <= 20; i++) {
            // Registers the same eleven numbers for users c10 to c20, so every contact matches a
            // user.
            withMobile(user("c" + i), "07700 9001" + i);
        }
        Robolectric.buildContentProvider(ManyContacts.class).create(ContactsContract.AUTHORITY);
        SettingsActivity settings = openSettings(logInAsNewUser("ann"));
        click(fragment(settings, SettingsFragment.class).getView().findViewById(R.id.contacts_layout));
        View people = fragment(next(ContactsActivity.class), PeopleFragment.class).getView();
        RecyclerView list = list(people, R.id.users_recycler_view, 10);
        scrollToEnd(list);
        // The first load shows 10 contacts; after scrolling to the end all 11 must be present.
        waitFor("the next page of contacts", () -> list.getAdapter().getItemCount() == 11);
    }

    private void withMobile(JsonObject user, String mobile) {
        // Only the mobile field of the basic profile is sent, under the user's own token.
        backend.call("PUT", "users/" + id(user) + "/basic_profile", token(user), "{\"mobile\":\"" + mobile + "\"}");
    }

    private void assertPage(View rows, int row, Class<? extends Activity> screen, String title) {
        click(rows.findViewById(row));
        // The title is read from the whole window of the screen that was opened, after tapping the
        // row.
        assertEquals(title, text(next(screen).getWindow().getDecorView(), R.id.page_title));
    }
}
