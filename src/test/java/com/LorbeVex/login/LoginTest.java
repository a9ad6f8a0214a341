package com.LorbeVex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.otp.OtpActivity;
import com.LorbeVex.splash.SplashActivity;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class LoginTest extends AppTest {

    /** Runs the app from its start on a first launch, picks English and opens the login screen it starts. */
    public static ActivityController<LoginActivity> openLogin() {
        SplashActivity splash = playSplash();
        idleUntil(() -> splash.findViewById(R.id.cv_eng) != null);
        splash.findViewById(R.id.cv_eng).performClick();
        return Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup();
    }

    /** Enters the number on the login screen and taps Next: returns the screen the app opens, once it does. */
    public static Intent submit(LoginActivity login, String phone) {
        ((TextView) login.findViewById(R.id.edt_mobile)).setText(phone);
        login.findViewById(R.id.tv_next).performClick();
        return next();
    }

    /** Waits for the next screen the app opens. */
    public static Intent next() {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** The text of the last toast shown. */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void aNumberGetsACodeAndOpensTheCodeScreen() {
        LoginActivity login = openLogin().get();
        Intent otp = submit(login, PHONE);
        assertEquals(OtpActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals(PHONE, otp.getStringExtra("phoneNumber"));
        assertEquals("+965", otp.getStringExtra("dial_code"));
        assertNotNull(backend.codeFor(PHONE));
        assertEquals(PHONE, prefs().getString("phoneNumber"));
        assertEquals("+965", prefs().getString("dial_code"));
    }

    @Test
    public void aSavedNumberLongerThanTheCodesLimitIsShownCut() {
        prefs().putValue("phoneNumber", "5551234567");
        prefs().putValue("dial_code", "+965");
        LoginActivity login = openLogin().get();
        assertEquals("55512345", ((TextView) login.findViewById(R.id.edt_mobile)).getText().toString());
    }

    @Test
    public void refusedNumbersAndFailuresAreShownAsTheCodeShowsThem() {
        LoginActivity login = openLogin().get();
        // A short number leaves Next off; a leading 0 is refused before anything is sent.
        TextView phone = login.findViewById(R.id.edt_mobile);
        phone.setText("5551234");
        login.findViewById(R.id.tv_next).performClick();
        phone.setText("05551234");
        login.findViewById(R.id.tv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.info_mobile_start), alertText(login, R.id.tv_message));
        clickAlert(login, R.id.tv_dia_done);
        assertNull(backend.codeFor("5551234"));
        assertNull(backend.codeFor("05551234"));

        // Another status: the server's message as a toast, and the number stays unsaved.
        backend.actions.put("passenger_account_registration_step1", (body, lang) -> Backend.reply(0, "Number barred", null, null));
        phone.setText(PHONE);
        login.findViewById(R.id.tv_next).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Number barred", toast());
        assertEquals("", prefs().getString("phoneNumber"));

        // An unreadable answer (400): the server error.
        backend.actions.put("passenger_account_registration_step1", (body, lang) -> new JsonPrimitive("down"));
        login.findViewById(R.id.tv_next).performClick();
        idleUntil(() -> alert(login) != null);
        assertEquals(login.getString(R.string.err_server), alertText(login, R.id.tv_message));
        clickAlert(login, R.id.tv_dia_done);

        // No answer (503): the network error, whose Retry sends again.
        backend.actions.put("passenger_account_registration_step1", (body, lang) -> JsonNull.INSTANCE);
        login.findViewById(R.id.tv_next).performClick();
        idleUntil(() -> alert(login) != null);
        assertEquals(login.getString(R.string.err_network), alertText(login, R.id.tv_message));
        backend.reset();
        clickAlert(login, R.id.tv_dia_done);
        assertEquals(OtpActivity.class.getName(), next().getComponent().getClassName());
    }
}
