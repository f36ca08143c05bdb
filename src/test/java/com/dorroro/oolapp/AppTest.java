package com.dorroro.oolapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.dorroro.oolapp.authentication.view.LoginActivity;
import com.dorroro.oolapp.authentication.view.LoginFragment;
import com.dorroro.oolapp.authentication.view.MainHomeFragment;
import com.dorroro.oolapp.base.view.BaseActivity;
import com.dorroro.oolapp.home.view.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import oolbackend.OolBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the job tests: the backend stand-in, a user who allows the permissions the
 * app asks for, the device's audio (what Robolectric's media shadows decode and play), and the
 * operating system's part of starting the activities and services the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Where the app downloads a post's voice before playing it. */
    public static final String POST_VOICE = "/sdcard/ool_audio/holder.mp3";
    public static final String COMMENT_VOICE = "/sdcard/ool_audio/holder2.mp3";
    public static final String BIO_VOICE = "/sdcard/ool_audio/holder3.mp3";

    protected OolBackend backend;
    protected Application app;

    @Before
    public void setUpHost() {
        backend = OolBackend.start();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        // The raw background noises play through MediaPlayer: each lasts a second here.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (String path : new String[] {POST_VOICE, COMMENT_VOICE, BIO_VOICE}) {
            deviceAudio(path, 2);
        }
    }

    /**
     * As on a phone, requests the app has in flight are answered and handled before the next app
     * starts: here the next test, whose main looper would get a late reply.
     */
    @After
    public void letRequestsEnd() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!backend.quietFor(500) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tells the device what the audio file at path holds when decoded: a tone of the given
     * seconds (16-bit mono PCM at 44.1 kHz), louder towards its end.
     */
    public static void deviceAudio(String path, int seconds) {
        int rate = 44100;
        ByteBuffer pcm = ByteBuffer.allocate(rate * seconds * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < rate * seconds; i++) {
            double level = 2000 + 20000.0 * i / (rate * seconds);
            pcm.putShort((short) (level * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat("audio/mp4a-latm", rate, 1), pcm.array());
    }

    /** What a recording holds once the microphone wrote it: some bytes and their decoded tone. */
    public static void record(File file, int seconds) throws IOException {
        Files.write(file.toPath(), new byte[] {0, 0, 0, 32, 'f', 't', 'y', 'p'});
        deviceAudio(file.getAbsolutePath(), seconds);
    }

    /** Runs the main looper until the condition holds, letting background work go on. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The system's part of startActivity: the next activity the app started, created and shown. */
    public <T extends Activity> T next(Class<T> type) {
        waitFor("an activity to start", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The system's part of startService: runs the services the app started. */
    public void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** The launcher starts the app: BaseActivity routes to its first screen. */
    public void launch() {
        Robolectric.buildActivity(BaseActivity.class).setup();
    }

    /** From the app's start, logs in on the login screen with e-mail and password. */
    public HomeActivity logIn(String email, String password) {
        launch();
        LoginActivity login = next(LoginActivity.class);
        click(fragment(login, MainHomeFragment.class).getView().findViewById(R.id.sign_in_button));
        View form = fragment(login, LoginFragment.class).getView();
        ((EditText) form.findViewById(R.id.login_user_mail_edit_text)).setText(email);
        ((EditText) form.findViewById(R.id.login_user_password_edit_text)).setText(password);
        click(form.findViewById(R.id.sign_in_button));
        return next(HomeActivity.class);
    }

    /** Signs a user up in the backend and logs in as that user through the app. */
    public HomeActivity logInAsNewUser(String username) {
        backend.signup(username + "@example.com", "secret1", username, "First" + username, "Last");
        return logIn(username + "@example.com", "secret1");
    }

    public static void click(View view) {
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        fail("no " + type.getSimpleName() + " in " + activity);
        return null;
    }
}
