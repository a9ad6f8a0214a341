/*
 * Walks the one-time code screen that follows the login screen: an SMS delivered through the Play
 * services SMS retriever broadcast, a typed code, the resend timer, the support call link and the
 * edit-number link. Each test gets there through LoginTest's helpers, so the screen receives the
 * same intent the login screen builds. The tests then check the next activity, the stored
 * preferences, the alert and toast texts, or the call permission request and the dial intent.
 * Typing a full code is enough to submit it, as no button is pressed after type.
 */
package com.LorbeVex.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;
import com.LorbeVex.login.LoginActivity;
import com.LorbeVex.login.LoginTest;
import com.LorbeVex.register.RegisterActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class OtpTest extends AppTest {

    /** From the start to the code screen, as the login screen opens it. */
    public static OtpActivity openCodeScreen(String phone) {
        LoginActivity login = LoginTest.openLogin().get();
        // LoginTest.submit returns the intent the login screen started for this phone, and the
        // code screen is built from it.
        return Robolectric.buildActivity(OtpActivity.class, LoginTest.submit(login, phone)).setup().get();
    }

    /**
     * Setting the text alone triggers verification, as the wrong-code test shows when its alert
     * appears without any click.
     */
    private static void type(OtpActivity otp, String code) {
        ((TextView) otp.findViewById(R.id.edt_pin)).setText(code);
    }

    @Test
    public void theCodeFromTheSmsSignsInAKnownPassenger() {
        backend.passenger(PHONE, "Sam Rider", "sam@example.com");
        OtpActivity otp = openCodeScreen(PHONE);
        // The looper is idled so that the description text is bound before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The description shows the phone with the fixed prefix written before it.
        assertEquals(otp.getString(R.string.enter_your_pin_you_have_received_via_sms_on, "+965" + PHONE),
                ((TextView) otp.findViewById(R.id.tv_desc)).getText().toString());
        // The SMS arriving is the host's part: Play services hands it to the app's receiver.
        Bundle extras = new Bundle();
        // The extras follow the SmsRetriever contract: a success status together with the full
        // message text that carries the backend's current code.
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS);
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your code is " + backend.codeFor(PHONE) + "\nFA+9qCX9VSu");
        // The broadcast goes through the application, so a receiver registered for
        // SMS_RETRIEVED_ACTION gets it exactly as it would from Play services.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        // A phone the backend already knows leads straight to the booking home screen.
        assertEquals(BookActivity.class.getName(), LoginTest.next().getComponent().getClassName());
        assertEquals("Sam Rider", prefs().getString("name"));
        assertEquals("sam@example.com", prefs().getString("Email"));
        // Calling backend.passenger again with the same details is relied on to return the record
        // created above, whose id must match the one saved.
        assertEquals(backend.passenger(PHONE, "Sam Rider", "sam@example.com").get("_id").getAsString(),
                prefs().getString("passenger_id"));
    }

    @Test
    public void aWrongCodeShowsTheServerMessageAndResendGivesANewOne() {
        OtpActivity otp = openCodeScreen(PHONE);
        String code = backend.codeFor(PHONE);
        // Adding 1 modulo 10000 and padding to four digits always gives a different four-digit
        // code. For example, 0420 becomes 0421 and 9999 wraps to 0000.
        type(otp, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        idleUntil(() -> alert(otp) != null);
        assertEquals("The verification code is wrong", alertText(otp, R.id.tv_message));
        clickAlert(otp, R.id.tv_dia_done);

        // Resend shows only once the minute has run out.
        View resend = otp.findViewById(R.id.tv_resend_code);
        assertEquals(View.GONE, resend.getVisibility());
        // Robolectric's looper clock is advanced a full minute, which is when the resend link must
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("A verification code was sent to your number", LoginTest.toast());
        // The code typed here is the one issued after the resend.
        type(otp, backend.codeFor(PHONE));
        // No passenger was created for this phone, so a correct code leads to registration rather
        // than to home.
        assertEquals(RegisterActivity.class.getName(), LoginTest.next().getComponent().getClassName());
        assertTrue(otp.isFinishing());
    }

    @Test
    public void callAssistanceDialsSupportOnceCallsAreAllowed() {
        OtpActivity otp = openCodeScreen(PHONE);
        // The clock is run past the minute before the call link is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        otp.findViewById(R.id.ll_call_assistance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(otp.getString(R.string.info_customer), alertText(otp, R.id.tv_message));
        clickAlert(otp, R.id.tv_dia_done);
        // Dismissing the info alert asks for a permission with request code 103, and the callback
        // below must use that same code.
        assertEquals(103, shadowOf(otp).getLastRequestedPermission().requestCode);

        // Robolectric does not deliver permission results by itself, so the grant is recorded on
        // the shadow application and the callback is invoked by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        otp.onRequestPermissionsResult(103, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the screen places an ACTION_CALL to the support number.
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+96522220000", call.getDataString());
    }

    @Test
    public void editNumberGoesBackToLoginWithTheNumberKept() {
        ActivityController<LoginActivity> login = LoginTest.openLogin();
        Intent intent = LoginTest.submit(login.get(), PHONE);
        // Pausing and stopping the login screen puts it behind the code screen, so it can be
        // restarted once the code screen finishes.
        login.pause().stop();
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, intent).setup().get();
        otp.findViewById(R.id.tv_edit_numb).performClick();
        assertTrue(otp.isFinishing());
        login.restart().resume();
        // The phone typed before submitting is still in the login field after returning.
        assertEquals(PHONE, ((TextView) login.get().findViewById(R.id.edt_mobile)).getText().toString());
    }
}
