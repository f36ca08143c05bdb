/*
 * Routes the app at startup. It starts crash reporting and clears the audio and image folders
 * once, then opens HomeActivity when both a locally stored user and a Facebook access token exist,
 * or LoginActivity otherwise. In both cases it finishes itself, so it never shows a screen of its
 * own.
 */
package com.dorroro.oolapp.base.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.dorroro.oolapp.authentication.view.LoginActivity;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.recording.model.RecordOolModel;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class BaseActivity extends AppCompatActivity {

    private UserRepository userRepository;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        deleteAllFolders();
        userRepository = UserRepository.getInstance();
        boolean userIsLogged = userRepository.checkUserInDatabase();
        boolean fbUserLogged = isFbLoggedIn();
        if (userIsLogged && fbUserLogged) {
            Intent homeActivityIntent = new Intent(this, HomeActivity.class);
            homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeActivityIntent);
            BaseActivity.this.finish();
        } else {
            Intent loginActivityIntent = new Intent(this, LoginActivity.class);
            loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginActivityIntent);
            BaseActivity.this.finish();
        }
    }

    public boolean isFbLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Checks only that a current token exists, not whether it has expired.
        return accessToken != null;
    }

    void deleteAllFolders() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag reads false when it is missing, so the folders are cleared on each start until
        // the flag has been stored as true, which normally happens on the first launch.
        if (!prefs.getBoolean("firstTime", false)) {
            clearFolder(new File(RecordOolModel.AUDIO_DIR));
            clearFolder(new File(RecordOolModel.IMAGE_DIR));

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstTime", true);
            // commit writes synchronously, so the flag is saved before routing continues.
            editor.commit();
        }
    }

    void clearFolder(File fileOrDirectory) {
        try {
            // Removes the folder together with its contents; an IOException is printed and
            // swallowed, so startup still goes on to route the user.
            FileUtils.deleteDirectory(fileOrDirectory);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
