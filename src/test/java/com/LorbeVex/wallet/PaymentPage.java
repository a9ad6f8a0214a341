package com.LorbeVex.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorbeVex.R;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * The host's part of a payment page: a WebView loads nothing under Robolectric, so this loads the
 * page the app asked for as a browser would (following its refreshes) and hands the address it
 * ends at to the app's WebViewClient.
 */
public final class PaymentPage {

    private static final Pattern REFRESH = Pattern.compile("http-equiv=\"refresh\" content=\"0;url=([^\"]+)\"");

    private PaymentPage() {
    }

    /** Loads the page the WebView was last asked to load and returns the address it ended at. */
    public static String load(WebView webView) throws IOException {
        String url = follow(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        return url;
    }

    /** Opens a page as a browser would and returns the address it ends at. */
    public static String follow(String url) throws IOException {
        while (true) {
            String page;
            try (InputStream in = new URL(url).openStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher refresh = REFRESH.matcher(page);
            if (!refresh.find()) {
                break;
            }
            url = new URL(new URL(url), refresh.group(1)).toString();
        }
        return url;
    }

    /** The text of the app's last toast (its own layout). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** The billing service takes the payment, with a card it keeps: the page sends the browser to the success address. */
    public static void answerPaid(Map<String, Function<HttpServletRequest, String>> pages, String page, String success) {
        pages.put(page, request -> "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + success + "?token="
                + request.getParameter("token") + "&card_no=4111111111111111&holder=Sam+Rider&expiry=12/30\"></head></html>");
    }
}
