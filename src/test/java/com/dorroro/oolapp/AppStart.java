package com.dorroro.oolapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorroro.oolapp.authentication.view.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would: the backend stand-in runs, the user allows what the app asks
 * for, the launcher opens BaseActivity, and whatever screen the app lands on is printed and saved
 * as target/app-start.png. With -Dool.email=... -Dool.password=... it logs in on the login
 * screen first, as a user would, and lands on Home.
 * Run: mvn -q test -Dtest=AppStart -Dtests.output.to.file=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        String email = System.getProperty("ool.email");
        if (email != null) {
            // An account to log in with, as if made on another phone.
            backend.signup(email, System.getProperty("ool.password"), email.split("@")[0], "Ool", "User");
        }
        launch();
        waitFor("the first screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity landed = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        if (email != null && landed instanceof LoginActivity) {
            landed.finish();
            landed = logIn(email, System.getProperty("ool.password"));
        }
        waitFor("the app's requests to be answered", () -> backend.quietFor(500));
        System.out.println("The app landed on " + landed.getClass().getSimpleName());
        View root = landed.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
