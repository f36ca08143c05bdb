/*
 * Follows one edit of the user's own profile from end to end. The edit screen gets new names and
 * bio, a birthdate from the date picker, a picture returned for the content-picker request, and a
 * recorded voice bio, and is then saved. The uploads go through TransferService, which the test
 * runs by hand. The editor's result is then handed back to the paused home activity, and both the
 * profile on screen and the backend's record are checked.
 */
package com.dorroro.oolapp.user_profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.base.model.RecordModel;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.user_profile.view.BirthdayDatePicker;
import com.dorroro.oolapp.user_profile.view.EditProfileActivity;
import com.dorroro.oolapp.user_profile.view.ProfileFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11, job 4: edit one's profile from the profile's edit button. */
public class EditProfileTest extends AppTest {

    @Test
    public void editedProfileIsShownAndKept() throws Exception {
        int ann = backend.signup("ann@example.com", "secret1", "ann", "Ann", "Lee").get("userId").getAsInt();
        HomeActivity home = logIn("ann@example.com", "secret1");
        ProfileFragment profile = openProfile(home);
        // The user-information child fragment must have a view before the edit button is used.
        waitFor("the profile", () -> slider(profile) != null);

        click(profile.getView().findViewById(R.id.edit_profile_button));
        // The shadow's private controller field holds the controller that built home, and pausing
        // it mimics the editor covering the screen so that home can be resumed later.
        ActivityController<?> homeController = ReflectionHelpers.getField(shadowOf(home), "controller");
        homeController.pause();  // covered by the editor
        EditProfileActivity edit = next(EditProfileActivity.class);
        ((EditText) edit.findViewById(R.id.edit_first_name)).setText("Zoe");
        ((EditText) edit.findViewById(R.id.edit_last_name)).setText("Quinn");
        ((EditText) edit.findViewById(R.id.edit_bio_text)).setText("New bio");

        click(edit.findViewById(R.id.edit_birthdate));
        DatePickerDialog date = (DatePickerDialog) fragment(edit, BirthdayDatePicker.class).getDialog();
        // DatePicker months are zero-based, so month 4 is May and the backend must keep
        // 1990-05-17.
        date.updateDate(1990, 4, 17);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));

        // the device's picker hands back a picture
        click(edit.findViewById(R.id.change_picture));
        // The picture click starts a GET_CONTENT request for a result. The test answers it with a
        // file Uri from the cache directory holding three bytes, and those bytes must reach the
        // backend unchanged.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File(app.getCacheDir(), "picked.jpg");
        Files.write(picture.toPath(), new byte[] {9, 8, 7});
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        click(edit.findViewById(R.id.record_bio_voice));
        // The first click creates exactly one file in RecordModel.AUDIO_DIR whose name contains
        // _bio_voice, and its bytes are later compared with the uploaded voice.
        File[] recordings = new File(RecordModel.AUDIO_DIR).listFiles((dir, name) -> name.contains("_bio_voice"));
        assertEquals(1, recordings.length);
        record(recordings[0], 3);  // what the microphone wrote
        click(edit.findViewById(R.id.record_bio_voice));

        click(edit.findViewById(R.id.save_profile));
        // Started services are run each time the condition is checked, because the uploads must
        // finish before the editor can.
        waitFor("the profile to be saved", () -> {
            runServices();  // the S3 uploads go through TransferService
            return edit.isFinishing();
        });
        // Robolectric leaves result delivery to the test, so the editor's result code and intent
        // are passed to the request home started. Home is then resumed.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        homeController.resume();
        waitFor("the new bio", () -> "New bio".equals(text(slider(profile), R.id.bio_text)));
        assertEquals("Zoe Quinn", text(profile.getView(), R.id.user_fullname));

        // The backend record must hold each edited field, with the picture and voice stored as
        // objects at the locations the profile names.
        JsonObject kept = backend.user(ann);
        assertEquals("Zoe", kept.get("fName").getAsString());
        assertEquals("Quinn", kept.get("lName").getAsString());
        assertEquals("New bio", kept.get("bioText").getAsString());
        assertEquals("1990-05-17", kept.get("birthdate").getAsString());
        assertArrayEquals(new byte[] {9, 8, 7}, backend.getObject(kept.get("pictureLocation").getAsString()));
        assertArrayEquals(Files.readAllBytes(recordings[0].toPath()),
                backend.getObject(kept.get("bioVoice").getAsString()));
    }

    /**
     * Wraps the checked exception of runStartedServices so that it can be called inside a
     * condition lambda.
     */
    private void runServices() {
        try {
            runStartedServices();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the view of the user-information child fragment, or null until that fragment has
     * been added.
     */
    private View slider(ProfileFragment profile) {
        android.support.v4.app.Fragment info = profile.getChildFragmentManager()
                .findFragmentByTag(ProfileFragment.USER_INFORMATION_FRAGMENT);
        return info == null ? null : info.getView();
    }
}
