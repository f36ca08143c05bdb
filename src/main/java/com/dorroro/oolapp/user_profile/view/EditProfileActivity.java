/*
 * Edits a parceled copy of a user, taken from the intent extra or else from local storage, and
 * leaves the saving and the voice recording and playback to EditProfilePresenter. The presenter
 * reports back through the callback methods, which keep the recording, playing and voicePrepared
 * flags and the new voice file in step with it. Save copies the form into the copy, marks a
 * changed picture or voice, and names the replaced files. A successful update returns the user as
 * the activity result and closes the screen. The presenter's view is attached in onCreate and
 * detached in onDestroy.
 */
package com.dorroro.oolapp.user_profile.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.oolapp.R;
import com.dorroro.oolapp.base.model.RecordModel;
import com.dorroro.oolapp.base.view.RecordPresenterCallbacks;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.user_profile.EditProfilePresenterCallbacks;
import com.dorroro.oolapp.user_profile.model.EditProfileModel;
import com.dorroro.oolapp.user_profile.model.TheUserModel;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.user_profile.presenter.EditProfilePresenter;
import com.dorroro.oolapp.user_profile.presenter.TheEditProfilePresenter;
import com.dorroro.oolapp.util.AmazonS3FileUtil;
import com.dorroro.oolapp.util.GlideApp;
import com.dorroro.oolapp.util.GlideUtil;
import com.dorroro.oolapp.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Edits the profile given under ProfileFragment.USER_INFORMATION: picture (picked on the device),
 * names, bio text, birthdate and a recorded voice bio. Save uploads the new files through the
 * presenter and returns the saved user under SAVED_USER with RESULT_OK.
 */
public class EditProfileActivity extends AppCompatActivity implements TheEditProfileView,
        EditProfilePresenterCallbacks, RecordPresenterCallbacks, View.OnClickListener,
        BirthdayDatePicker.OnBirthdateSetListener {

    /**
     * Key of the saved user in the result intent handed back to the caller.
     */
    public static final String SAVED_USER = "save.user.profile";
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell their own
     * results apart from others.
     */
    private static final int PICK_PICTURE_CODE = 1;
    private static final int RECORD_PERM_REQUEST = 2;
    /**
     * Zero-padded year-month-day, for example 2001, 3, 7 gives "2001-03-07"; pickBirthdate splits
     * this form back on "-".
     */
    private static final String BIRTHDATE_FORMAT = "%04d-%02d-%02d";

    private TheEditProfilePresenter editProfilePresenter;
    private User user;
    /**
     * File names as they were before any edit, so save can name the files that a new upload
     * replaces.
     */
    private String oldBioVoice, oldPhoto;
    /** The picked picture, copied under IMAGE_DIR; null while unchanged. */
    private String pictureFile;
    /** The new voice bio; null while unchanged. */
    private File bioVoiceFile;
    /**
     * recording and playing follow the presenter's callbacks; voicePrepared is set once a voice is
     * ready and cleared by a new recording; playWhenPrepared makes that first prepare start
     * playback.
     */
    private boolean recording, playing, voicePrepared, playWhenPrepared;

    private ImageView userPicture, recordButton, playButton;
    private EditText firstName, lastName, bioText;
    private TextView birthdate, voiceTime;
    private ProgressBar progressBar;
    private BirthdayDatePicker birthdayDatePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        TheUserModel userModel = new UserModel();
        User given = getIntent().getParcelableExtra(ProfileFragment.USER_INFORMATION);
        // Edits a copy, so the caller's user (or the stored one) changes only once saved.
        user = copyOf(given != null ? given : userModel.loadUserDataLocally());
        // Captured before the form can change the copy.
        oldBioVoice = user.getBioVoice();
        oldPhoto = user.getPictureLocation();

        // The activity is both the presenter's callbacks and its view, and the model uploads
        // through the shared S3 file utility.
        editProfilePresenter = new EditProfilePresenter(userModel,
                new EditProfileModel(AmazonS3FileUtil.getInstance(getApplicationContext())), this);
        // Both the callbacks and the view are set before any click can reach the presenter.
        editProfilePresenter.setRecordPresenterCallbacks(this);
        editProfilePresenter.attachView(this);

        progressBar = findViewById(R.id.edit_profile_progress_bar);
        userPicture = findViewById(R.id.edit_user_picture);
        firstName = findViewById(R.id.edit_first_name);
        lastName = findViewById(R.id.edit_last_name);
        bioText = findViewById(R.id.edit_bio_text);
        birthdate = findViewById(R.id.edit_birthdate);
        recordButton = findViewById(R.id.record_bio_voice);
        playButton = findViewById(R.id.play_bio_voice);
        voiceTime = findViewById(R.id.bio_voice_time);
        // One listener serves all seven controls, and onClick dispatches on the view id.
        for (int id : new int[]{R.id.backButton, R.id.save_profile, R.id.edit_user_picture,
                R.id.change_picture, R.id.edit_birthdate, R.id.record_bio_voice, R.id.play_bio_voice}) {
            findViewById(id).setOnClickListener(this);
        }

        firstName.setText(user.getFName());
        lastName.setText(user.getLName());
        bioText.setText(user.getBioText());
        birthdate.setText(user.getBirthdate());
        // A picture is loaded only when a location is stored, and a failed load shows the default
        // user icon.
        if (user.getPictureLocation() != null) {
            GlideUtil.getInstance(GlideApp.with(this)).load(user.getPictureUrl())
                    .error(R.drawable.unusericon)
                    .into(userPicture);
        }
        // INVISIBLE rather than GONE keeps the button's place in the layout while no voice bio
        // exists.
        playButton.setVisibility(hasText(user.getBioVoice()) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Writes the user to a Parcel and reads it back through CREATOR, which gives a separate
     * object. Rewinding to position 0 is needed, or the read would start after the written data.
     * The parcel is recycled after the read.
     */
    private static User copyOf(User user) {
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        User copy = User.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Null, empty and whitespace-only strings all count as no text; for example "  " gives false.
     */
    private static boolean hasText(String s) {
        return s != null && !s.trim().isEmpty();
    }

    @Override
    public void onClick(View v) {
        // The picture and the change-picture controls fall through to the same picker.
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.save_profile:
                save();
                break;
            case R.id.edit_user_picture:
            case R.id.change_picture:
                // Any image type may be picked; the chosen content comes back to onActivityResult
                // under PICK_PICTURE_CODE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PICTURE_CODE);
                break;
            case R.id.edit_birthdate:
                pickBirthdate();
                break;
            case R.id.record_bio_voice:
                // The record control toggles: a second press stops the recording in progress.
                if (recording) {
                    editProfilePresenter.stopRecording();
                } else {
                    recordBioVoice();
                }
                break;
            case R.id.play_bio_voice:
                playBioVoice();
                break;
            default:
                break;
        }
    }

    /**
     * Without a connection nothing in the user copy is changed. A running recording is stopped
     * before the fields are read. A photo for which isFbImage holds is never named for deletion.
     */
    private void save() {
        if (!Utility.isInternetConnected(this)) {
            showNoInternetConnection();
            return;
        }
        if (recording) {
            editProfilePresenter.stopRecording();
        }
        // The form text is trimmed before it goes into the copy.
        user.setfName(firstName.getText().toString().trim());
        user.setlName(lastName.getText().toString().trim());
        user.setBioText(bioText.getText().toString().trim());
        // The picture counts as changed only when one was picked and copied during this screen.
        if (pictureFile != null) {
            user.setPictureLocation(pictureFile);
            user.setPhotoChanged(true);
        }
        if (bioVoiceFile != null) {
            // setBioVoice drops one leading "/" (S3 keys come as "/key"), and the model opens what
            // is left as the file to upload; the extra "/" keeps that path absolute.
            user.setBioVoice("/" + bioVoiceFile.getAbsolutePath());
            user.setBioVoiceChanged(true);
        }
        // The model deletes both old files once the new ones are uploaded, so only a replaced
        // file is named.
        editProfilePresenter.updateUser(user, user.isBioVoiceChanged() ? oldBioVoice : null,
                user.isPhotoChanged() && !Utility.isFbImage(oldPhoto) ? oldPhoto : null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick, or a result without a URI leave the picture as it
        // was.
        if (requestCode != PICK_PICTURE_CODE || resultCode != RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            // Copies the picked content under IMAGE_DIR with a name built from the user id,
            // passing the content type along. The picture is shown and kept only after the copy
            // succeeds.
            File picture = Utility.copyFromInputStream(RecordModel.IMAGE_DIR + "/"
                            + Utility.generateIdentifier(user.getUserId()) + "_profile_pic",
                    getContentResolver().openInputStream(uri), getContentResolver().getType(uri));
            pictureFile = picture.getAbsolutePath();
            GlideUtil.getInstance(GlideApp.with(this)).load(picture).into(userPicture);
        } catch (IOException | SecurityException e) {
            Toast.makeText(this, "Cannot open this picture", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new picker is made on each press and kept in the field, because onBirthdateSet uses it for
     * its checks.
     */
    private void pickBirthdate() {
        birthdayDatePicker = new BirthdayDatePicker();
        if (user.getBirthdate() != null) {
            String[] ymd = user.getBirthdate().split("-");
            // The stored month counts from 1 and Calendar's from 0, so "2001-03-07" gives
            // set(2001, 2, 7). A part that is not a number, or fewer than three parts, throws and
            // is caught here.
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                birthdayDatePicker.setCalendar(calendar);
            } catch (RuntimeException notOurForm) {
                // opens on today
            }
        }
        // The listener is set before show, so the chosen date comes back to onBirthdateSet.
        birthdayDatePicker.setOnBirthdateSetListener(this);
        birthdayDatePicker.show(getSupportFragmentManager(), "birthdate");
    }

    /**
     * The future check runs before the age check, and the birthdate changes only when both pass.
     */
    @Override
    public void onBirthdateSet(int year, int month, int day) {
        // The listener's month starts at 1, the checks' at 0.
        if (!birthdayDatePicker.checkFuture(year, month - 1, day)) {
            Toast.makeText(this, "A birthdate cannot be in the future", Toast.LENGTH_SHORT).show();
        } else if (!birthdayDatePicker.checkAge(year, month - 1, day)) {
            Toast.makeText(this, "You must be older than 13", Toast.LENGTH_SHORT).show();
        } else {
            // Stored with the 1-based month, so it matches what pickBirthdate parses back.
            user.setBirthdate(String.format(Locale.US, BIRTHDATE_FORMAT, year, month, day));
            birthdate.setText(user.getBirthdate());
        }
    }

    /**
     * Recording needs both the audio and the storage permissions. If either is missing, both are
     * requested and onRequestPermissionsResult retries on a grant.
     */
    private void recordBioVoice() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            // Playback is paused first so the voice bio is not playing while recording starts.
            if (playing) {
                editProfilePresenter.pausePlaying();
            }
            editProfilePresenter.startRecording();
        } else {
            ActivityCompat.requestPermissions(this, permissions, RECORD_PERM_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RECORD_PERM_REQUEST) {
            return;
        }
        // A result with other than two entries, such as an empty one from an interrupted request,
        // counts as refused.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            recordBioVoice();
        } else {
            Toast.makeText(this, "Recording needs the microphone and storage", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays the new recording once prepared, or else the saved voice bio from S3.
     */
    private void playBioVoice() {
        // A press pauses when playing and resumes a prepared voice. If neither holds and there is
        // no new recording but a saved key exists, it loads that key's S3 URL. In any other case a
        // press does nothing.
        if (playing) {
            editProfilePresenter.pausePlaying();
        } else if (voicePrepared) {
            editProfilePresenter.startOrResume();
        } else if (bioVoiceFile == null && hasText(user.getBioVoice())) {
            // Set before the request, so onBioVoicePrepared starts playback once the remote file
            // is ready.
            playWhenPrepared = true;
            editProfilePresenter.setAudioFileToPlay(Utility.getS3FileUrl(user.getBioVoice()), false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground ends recording and pauses playback, so neither keeps running
        // behind other screens.
        if (recording) {
            editProfilePresenter.stopRecording();
        }
        if (playing) {
            editProfilePresenter.pausePlaying();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with attachView in onCreate, so the presenter stops reporting to a destroyed
        // screen.
        editProfilePresenter.detachView();
    }

    // EditProfilePresenterCallbacks

    @Override
    public void onUserUpdatedSuccess(User user) {
        // The user handed back is the one the presenter reports as saved.
        setResult(RESULT_OK, new Intent().putExtra(SAVED_USER, user));
        finish();
    }

    @Override
    public void onUserUpdateFailed(User user, Throwable t) {
        // Posted, since the presenter may report before it shows the loading indicator.
        progressBar.post(this::hideLoading);
        Toast.makeText(this, "Could not save your profile", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBioVoicePrepared() {
        // After this, later presses resume directly through startOrResume. playWhenPrepared is
        // cleared so only the first prepare starts playback.
        voicePrepared = true;
        if (playWhenPrepared) {
            playWhenPrepared = false;
            editProfilePresenter.startOrResume();
        }
    }

    // RecordPresenterCallbacks

    @Override
    public void onStartRecording() {
        // A new recording replaces whatever voice had been prepared for playback.
        recording = true;
        voicePrepared = false;
        showPreRecordViews();
    }

    @Override
    public void onCountDownTick(long tick) {
        // The tick arrives in milliseconds and is shown in whole seconds; for example 12500
        // becomes 12.
        setCurrentTick((int) (tick / 1000));
    }

    @Override
    public void onStopRecording(File recordedFile) {
        recording = false;
        // Kept for save, which uploads it as the new voice bio.
        bioVoiceFile = recordedFile;
        showPostRecordViews();
    }

    @Override
    public void onPrepareFileFailed() {
        // Clearing the flag lets the next press of the record control try again.
        recording = false;
        showPrepareFileFailed();
    }

    @Override
    public void onPlaybackFailed() {
        showPlaybackFailed();
    }

    @Override
    public void onStartPlayback() {
        playing = true;
        playButton.setImageDrawable(ContextCompat.getDrawable(this, android.R.drawable.ic_media_pause));
    }

    @Override
    public void onPlaybackCompleted() {
        // Reaching the end resets the state and icon in the same way as a stop.
        onStopPlayback();
    }

    @Override
    public void onStopPlayback() {
        playing = false;
        playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_home));
    }

    @Override
    public void onSuggestionsSuccess(List<String> sugestionsNames, List<Integer> suggestionsNamesIDs) {
    }

    @Override
    public void onSuggestionsFailed() {
    }

    // TheEditProfileView

    @Override
    public void showPlaybackFailed() {
        Toast.makeText(this, "Cannot play the voice bio", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setCurrentTick(int tick) {
        // Shown as minutes and seconds with a fixed leading 0; for example 7 gives "0:07".
        voiceTime.setText(String.format(Locale.US, "0:%02d", tick));
    }

    @Override
    public void showPrepareFileFailed() {
        Toast.makeText(this, "Cannot record now", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPreRecordViews() {
        // The active record icon shows while recording, and play is hidden so no playback starts
        // mid-recording.
        recordButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.record_comment_active));
        playButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showPostRecordViews() {
        recordButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.record_comment));
        // Clears the countdown and brings back play for the new recording.
        voiceTime.setText("");
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showNoInternetConnection() {
        Toast.makeText(this, getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
    }
}
