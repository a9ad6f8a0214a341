/*
 * Drives the Login terms line under Robolectric: open taps one of its clickable spans, builds
 * webviewActivity from the intent LoginTest.next() returns, and html reads the last data loaded
 * with loadDataWithBaseURL into that page's WebView. The test checks span 0 and span 1 for their
 * header string and h1 heading, and that back finishes the first page.
 */
package com.LorbeVex.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.login.LoginActivity;
import com.LorbeVex.login.LoginTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebviewTest extends AppTest {

    /** Taps a link of Login's terms line and shows the page the app opens. */
    private static webviewActivity open(LoginActivity login, int link) {
        TextView terms = login.findViewById(R.id.tv_terms_and_privacy);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[link].onClick(terms);
        Intent intent = LoginTest.next();
        return Robolectric.buildActivity(webviewActivity.class, intent).setup().get();
    }

    private static String html(webviewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theTermsAndPrivacyLinksShowTheirPagesUnderTheirTitles() {
        LoginActivity login = LoginTest.openLogin().get();
        webviewActivity terms = open(login, 0);
        assertEquals(login.getString(R.string.termcond), ((TextView) terms.findViewById(R.id.headerTxt)).getText().toString());
        // The page's HTML is also the failure message, so a failed check prints what was loaded.
        assertTrue(html(terms), html(terms).contains("<h1>Terms and Conditions</h1>"));
        terms.findViewById(R.id.iv_back).performClick();
        assertTrue(terms.isFinishing());

        webviewActivity privacy = open(login, 1);
        assertEquals(login.getString(R.string.policy), ((TextView) privacy.findViewById(R.id.headerTxt)).getText().toString());
        assertTrue(html(privacy), html(privacy).contains("<h1>Privacy Policy</h1>"));
    }
}
