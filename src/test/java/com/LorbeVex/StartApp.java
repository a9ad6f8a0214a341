/*
 * Drives the app from its launcher through the splash and the language picker to the login screen,
 * drawing each screen reached into a PNG under target/start and printing a line for it. The class
 * annotations make Robolectric draw with native graphics on a 360 by 640 dp screen, so the
 * pictures show real layouts. The screens counter numbers the pictures in the order they are
 * taken.
 */
package com.LorbeVex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.LorbeVex.login.LoginActivity;
import com.LorbeVex.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs the app from its launcher against the backend's replacement, as a phone would,
 * printing each screen it reaches and saving a picture of it in target/start/. Run by the README's
 * start command, not by the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {

    private int screens;

    @Test
    public void start() throws IOException {
        System.out.println("backend's replacement at " + backend.url());
        SplashActivity splash = playSplash();
        screen(splash, "splash");
        // The English card of the language picker appears only after the splash has moved on, so
        // the test waits for it.
        idleUntil(() -> splash.findViewById(R.id.cv_eng) != null);
        screen(splash, "language picker");

        splash.findViewById(R.id.cv_eng).performClick();
        Intent next = nextStarted();
        // Once English is chosen, the app starts the login screen, which is then built from that
        // same intent.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        screen(login, "login");
    }

    private void screen(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the window's laid-out size, at four bytes per pixel.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Example: the second screen, "language picker", is saved as 02-language-picker.png; the
        // counter is raised before formatting, so numbering starts at 01.
        File file = new File("target/start", String.format("%02d-%s.png", ++screens, name.replace(' ', '-')));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the picture.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + screens + ": " + name + " (" + activity.getClass().getSimpleName() + "), picture " + file);
    }
}
