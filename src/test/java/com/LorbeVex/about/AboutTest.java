/*
 * Checks the About screen, opened from the home screen's drawer. Its heading must show the
 * backend's about text, and its store and social links must open the expected addresses in another
 * app. Its terms and privacy entries must open the in-app web view with the matching page and
 * title id. viewed waits for each outside link, skipping any other activity starts queued before
 * it.
 */
package com.LorbeVex.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;
import com.LorbeVex.profile.ProfileTest;
import com.LorbeVex.webview.webviewActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutTest extends AppTest {

    /** The address of the next page the app opens in another app (other starts are passed over). */
    private static String viewed() {
        // A one-slot array, because the lambda can only write through an effectively final
        // reference.
        String[] viewed = new String[1];
        idleUntil(() -> {
            // Drains every start queued so far, dropping those that are not ACTION_VIEW; if none
            // matched, the condition is tried again after the next idle pass.
            for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    viewed[0] = intent.getDataString();
                    return true;
                }
            }
            return false;
        });
        return viewed[0];
    }

    @Test
    public void aboutShowsTheTextAndOpensTheStoreSocialPagesTermsAndPrivacy() {
        BookActivity book = ProfileTest.home();
        ((NavigationView) book.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mnu_abt, 0);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, ProfileTest.started(AboutActivity.class)).setup().get();
        assertEquals(backend.core.get("aboutpage_description").getAsString(),
                ((TextView) about.findViewById(R.id.headingTxt)).getText().toString());

        about.findViewById(R.id.tv_rateAppStore).performClick();
        // The store link is built from the app's package id, not read from the backend.
        assertEquals("market://details?id=com.LorbeVex", viewed());
        about.findViewById(R.id.tv_likefacebook).performClick();
        // The social addresses are whatever the backend's core settings hold, so the expected
        // values are read from there.
        assertEquals(backend.core.get("facebook_share").getAsString(), viewed());
        about.findViewById(R.id.tv_followInsta).performClick();
        assertEquals(backend.core.get("instagram_share").getAsString(), viewed());

        about.findViewById(R.id.tv_termsCondition).performClick();
        Intent terms = ProfileTest.started(webviewActivity.class);
        // The page body travels in an intent extra, so checking its text tells the two pages
        // apart.
        assertTrue(terms.getStringExtra("webviewResponse").contains("Terms and Conditions"));
        assertEquals(77, terms.getIntExtra("title", 0));
        about.findViewById(R.id.tv_privacyPolicy).performClick();
        Intent privacy = ProfileTest.started(webviewActivity.class);
        assertTrue(privacy.getStringExtra("webviewResponse").contains("Privacy Policy"));
        assertEquals(78, privacy.getIntExtra("title", 0));
    }
}
