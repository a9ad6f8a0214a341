/*
 * Robolectric tests of new-passenger registration. One test reaches the register screen through
 * the real code-verification path. Another opens it directly with stored dial code and phone but
 * no verified code, so the server refuses it. `fill` types name and email, presses the positive
 * button, and drains the main looper, so any alert or navigation is ready when it returns.
 */
package com.LorbeVex.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;
import com.LorbeVex.login.LoginTest;
import com.LorbeVex.otp.OtpActivity;
import com.LorbeVex.otp.OtpTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

    /**
     * Draining the main looper after the click runs the posted validation and any start before the
     * caller checks the result.
     */
    private static void fill(RegisterActivity register, String name, String email) {
        ((TextView) register.findViewById(R.id.edt_name)).setText(name);
        ((TextView) register.findViewById(R.id.edt_email)).setText(email);
        register.findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewPassengerRegistersAndBooks() {
        // Typing the backend's code for the phone completes verification, which starts the
        // register screen read by `LoginTest.next()`.
        OtpActivity otp = OtpTest.openCodeScreen(PHONE);
        ((TextView) otp.findViewById(R.id.edt_pin)).setText(backend.codeFor(PHONE));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, LoginTest.next()).setup().get();
        fill(register, "Sam Rider", "sam@example.com");
        assertEquals(BookActivity.class.getName(), LoginTest.next().getComponent().getClassName());
        assertEquals("Sam Rider", prefs().getString("name"));
        assertEquals(PHONE, prefs().getString("phoneNumber"));
        // The server keeps the passenger: the same number now signs in as known.
        assertEquals(prefs().getString("passenger_id"),
                backend.passenger(PHONE, "Sam Rider", "sam@example.com").get("_id").getAsString());
    }

    @Test
    public void nameAndEmailAreCheckedInTurnAndARefusalIsShown() {
        // Seeds only the prefs the register screen reads, skipping verification.
        prefs().putValue("dial_code", "+965");
        prefs().putValue("phoneNumber", PHONE);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        // Each row holds a name, an email and the expected alert. The name is checked before the
        // email: "Al" with a bad email reports the three-character name minimum, not the email.
        String[][] cases = {
                {"", "sam@example.com", register.getString(R.string.info_name)},
                {"Sam", "", register.getString(R.string.info_email)},
                {"Al", "not an email", String.format(register.getString(R.string.info_name_req), "3")},
                {"Sam", "sam@example", register.getString(R.string.info_valid_email)},
        };
        for (String[] c : cases) {
            fill(register, c[0], c[1]);
            assertEquals(c[2], alertText(register, R.id.tv_message));
            clickAlert(register, R.id.tv_dia_done);
        }
        // The server refuses a number whose code was never verified: its message as a toast.
        fill(register, "Sam", "sam@example.com");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Verify your number first", LoginTest.toast());
        // After a refusal no passenger id is stored and the screen stays open.
        assertTrue(prefs().getString("passenger_id").isEmpty());
        assertFalse(register.isFinishing());
    }
}
