/*
 * Robolectric tests of the passenger profile screen, each run against the base class's backend
 * fake. Every test opens the profile as the home screen's drawer link does: it clicks the link,
 * then builds the screen from the intent that click started. The tests cover editing the name and
 * email with a newly cropped photo, a save the server refuses and one made offline, and the
 * profile's links to other screens. The `started` helper consumes queued start intents until one
 * names the wanted screen, so each later wait sees only newer starts.
 */
package com.LorbeVex.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;
import com.LorbeVex.mybookings.MyBookingActivity;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.wallet.WalletActivity;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    /** Waits for the app to start a screen of this class (other starts, e.g. permission requests, are passed over). */
    public static Intent started(Class<?> screen) {
        // One-element holder, because the lambda cannot assign a local variable of the enclosing
        // method.
        Intent[] started = new Intent[1];
        // Each poll drains every queued start; intents with no component, such as implicit
        // requests, are read and dropped rather than kept for later calls.
        idleUntil(() -> {
            for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // Holds the matching intent once the wait ends; it stays null if no poll found one.
        return started[0];
    }

    /** A signed-in passenger's home screen. */
    public static BookActivity home() {
        // `setup()` takes the home screen through create, start, resume and visible, so its drawer
        // views exist and can be clicked.
        return Robolectric.buildActivity(BookActivity.class, startSignedIn()).setup().get();
    }

    /** The profile as the drawer's header opens it. */
    private static ProfileActivity openProfile() {
        // The click only queues a start intent; Robolectric does not launch the profile, so the
        // test builds it from the intent that `started` returns.
        home().findViewById(R.id.tv_viewprofile).performClick();
        return Robolectric.buildActivity(ProfileActivity.class, started(ProfileActivity.class)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String toast() {
        // Reads the text view with id `text` inside the most recent toast's view; earlier toasts
        // are not reachable here.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void editedDetailsAndACroppedPhotoAreSavedAndShown() throws Exception {
        ProfileActivity profile = openProfile();
        // The later asserts read this same record object after the save, so its fields show what
        // the server stored.
        JsonObject passenger = backend.passenger(PHONE, "Sam Rider", "sam@example.com");
        assertEquals("Sam Rider", ((TextView) profile.findViewById(R.id.edt_name)).getText().toString());
        assertEquals(PHONE, ((TextView) profile.findViewById(R.id.edt_phone)).getText().toString());
        // The detail fields start read-only; the edit icon unlocks them.
        assertFalse(profile.findViewById(R.id.edt_name).isEnabled());

        profile.findViewById(R.id.iv_edit).performClick();
        assertTrue(profile.findViewById(R.id.edt_email).isEnabled());
        // Edit mode unlocks the email field but leaves the phone number read-only.
        assertFalse(profile.findViewById(R.id.edt_phone).isEnabled());
        type(profile, R.id.edt_name, "Samuel Rider");
        type(profile, R.id.edt_email, "samuel@example.com");

        // A new photo: the cropper asks the host for an image (the test picks one) and crops it.
        profile.findViewById(R.id.iv_profile).performClick();
        // Tapping the photo starts the cropper, which the test then builds from that request.
        Intent cropRequest = started(CropImageActivity.class);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        File picture = new File(profile.getCacheDir(), "picked.png");
        // A 160×120 picture, red on the left half and blue on the right half (the rectangle spans
        // x 80–160). The background check at the end uses these colours.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(80, 0, 160, 120, blue);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cropper has asked for an image; the test answers that request with the file's URI as
        // if a picker returned it.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The crop control is reached by its position in the cropper's view tree: child 1 of child
        // 1 of the content root.
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        // Hands the cropper's result code and intent back to the profile under the original crop
        // request.
        shadowOf(profile).receiveResult(cropRequest, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        profile.findViewById(R.id.tv_save).performClick();
        // The save finishes asynchronously, so the test waits for the confirmation dialog.
        idleUntil(() -> alert(profile) != null);
        assertEquals("Your profile is updated", alertText(profile, R.id.tv_message));
        assertEquals("Samuel Rider", passenger.get("name").getAsString());
        assertEquals("samuel@example.com", passenger.get("email").getAsString());
        // The stored keys differ in case: `name` is lower case and `Email` is capitalised.
        assertEquals("Samuel Rider", prefs().getString("name"));
        assertEquals("samuel@example.com", prefs().getString("Email"));
        // The server keeps the cropped photo and serves it at the address the app now shows.
        String photo = prefs().getString("profile_image");
        assertEquals(passenger.get("profile_image").getAsString(), photo);
        // The served bytes must equal the cropper's output file byte for byte, so the upload kept
        // the cropped image unchanged.
        try (InputStream in = new URL(photo).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(CropImage.getCaptureImageOutputUri(profile).getPath()).toPath()),
                    in.readAllBytes());
        }
        // After a successful save the fields lock again.
        assertFalse(profile.findViewById(R.id.edt_name).isEnabled());
        // Behind the photo, its copy through the blur transformation (which Robolectric's RenderScript leaves sharp).
        ImageView background = profile.findViewById(R.id.iv_unfocus);
        // Polls until the background holds a bitmap. Because the blur leaves the image sharp here,
        // the left pixel stays red (red > 200, blue < 50) and the right pixel stays blue. This
        // proves the background is the new photo, with left and right in place.
        idleUntil(() -> {
            if (!(background.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
            int left = shown.getPixel(0, 0), right = shown.getPixel(shown.getWidth() - 1, 0);
            return Color.red(left) > 200 && Color.blue(left) < 50 && Color.blue(right) > 200 && Color.red(right) < 50;
        });
    }

    /**
     * An email the app rejects changes nothing, and an offline save is routed to the network error
     * screen.
     */
    @Test
    public void aRefusedOrOfflineSaveKeepsTheProfile() {
        ProfileActivity profile = openProfile();
        JsonObject passenger = backend.passenger(PHONE, "Sam Rider", "sam@example.com");
        profile.findViewById(R.id.iv_edit).performClick();
        type(profile, R.id.edt_email, "sam@");
        profile.findViewById(R.id.tv_save).performClick();
        // "sam@" fails the app's email check; the toast message is what the test waits for.
        idleUntil(() -> ShadowToast.getLatestToast() != null && toast().equals("Enter a valid email address"));
        assertEquals("sam@example.com", passenger.get("email").getAsString());
        assertEquals("sam@example.com", prefs().getString("Email"));
        // A refused save leaves edit mode on, so the user can correct the field.
        assertTrue(profile.findViewById(R.id.edt_email).isEnabled());

        goOffline();
        profile.findViewById(R.id.tv_save).performClick();
        // Waits for the network error screen; start intents queued before it are passed over.
        started(NetWorkErrorActivity.class);
    }

    /**
     * Because `started` consumes the queue, each click's start is matched only after the previous
     * one has been read.
     */
    @Test
    public void linksOpenTheWalletMyBookingsAndBooking() {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.tv_wallet).performClick();
        started(WalletActivity.class);
        profile.findViewById(R.id.tv_myBookings).performClick();
        started(MyBookingActivity.class);
        profile.findViewById(R.id.tv_bookRide).performClick();
        started(BookActivity.class);
    }
}
