/*
 * Exercises the wallet screen against the test backend. open starts WalletActivity through
 * WalletActivity.launch from a plain caller and builds it from the intent that launch started.
 * topUp types an amount and presses confirm, and message waits for an alert and reads it. Payment
 * pages are shown in the WebView and fetched by PaymentPage.load; in the first test the page loads
 * before answerPaid registers a paying page and ends in a failure, and paid loads come after that
 * registration.
 */
package com.LorbeVex.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.paymenttype.PaymentTypeTest;
import com.LorbeVex.widgets.WalletDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WalletTest extends AppTest {

    /**
     * amount is the value to prefill (0 for none) and returnOnSuccess makes a paid top-up finish
     * the wallet, as the limit test checks.
     */
    static WalletActivity open(double amount, boolean returnOnSuccess) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WalletActivity.launch(caller, amount, returnOnSuccess);
        return Robolectric.buildActivity(WalletActivity.class, nextStarted()).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Blocks until an alert is showing and returns its message text.
     */
    static String message(FragmentActivity activity) {
        idleUntil(() -> alert(activity) != null);
        return alertText(activity, R.id.tv_message);
    }

    /**
     * The amount field is set as text, so refused input such as "ten" reaches the app's own
     * validation.
     */
    private static void topUp(WalletActivity activity, String amount) {
        ((TextView) activity.findViewById(R.id.edt_amount)).setText(amount);
        activity.findViewById(R.id.cv_ok).performClick();
    }

    @Test
    public void topUpFailsWhileThePageIsUnpaidAndIsCreditedOncePaid() throws Exception {
        startSignedIn();
        WalletActivity activity = open(0, false);
        idleUntil(() -> text(activity, R.id.tv_rate).length() > 0);
        // A new account starts at "0 KWD" with the history sheet hidden.
        assertEquals("0 KWD", text(activity, R.id.tv_rate));
        assertEquals(View.GONE, activity.findViewById(R.id.lay_ln_bottom_sheet).getVisibility());

        WebView page = activity.findViewById(R.id.webview);
        topUp(activity, "12.50");
        // A valid amount loads a payment page into the WebView. ll_knet is shown while that page
        // is up and hidden once it finishes.
        idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_knet).getVisibility());
        PaymentPage.load(page);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_knet).getVisibility());
        assertEquals(activity.getString(R.string.info_payment_failed), message(activity));
        clickAlert(activity, R.id.tv_dia_done);

        // From here the backend's wallet page sends the browser on to the success address with a
        // token and card details.
        PaymentPage.answerPaid(backend.pages, "/payment/wallet", "/payment/wallet_success");
        // The same WebView is reused, so the second load is only detected by its address differing
        // from the first.
        String first = shadowOf(page).getLastLoadedUrl();
        topUp(activity, "12.50");
        idleUntil(() -> !first.equals(shadowOf(page).getLastLoadedUrl()));
        PaymentPage.load(page);
        assertEquals(activity.getString(R.string.info_payment_sucess), message(activity));
        idleUntil(() -> text(activity, R.id.tv_rate).equals("12.50 KWD"));
        // The balance shows as "12.50 KWD" but is stored in preferences as "12.5".
        assertEquals("12.5", prefs().getString("wallet_amount"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_ln_bottom_sheet).getVisibility());
        RecyclerView history = activity.findViewById(R.id.rv_his);
        assertEquals(2, history.getAdapter().getItemCount());
    }

    @Test
    public void amountsAndPointsBelowTheRulesAreRefusedAndRewardsExplained() {
        startSignedIn();
        WalletActivity activity = open(0, false);
        idleUntil(() -> text(activity, R.id.tv_rate).length() > 0);
        WebView page = activity.findViewById(R.id.webview);
        // Empty, non-numeric, zero and negative amounts each get info_wallet, and no payment page
        // is loaded for any of them.
        for (String amount : new String[]{"", "ten", "0", "-5"}) {
            topUp(activity, amount);
            assertEquals(activity.getString(R.string.info_wallet), message(activity));
            clickAlert(activity, R.id.tv_dia_done);
        }
        assertNull(shadowOf(page).getLastLoadedUrl());

        activity.findViewById(R.id.iv_info).performClick();
        assertEquals(activity.getString(R.string.info_reward_info, 10, "1", 100), message(activity));
        clickAlert(activity, R.id.tv_dia_done);
        activity.findViewById(R.id.cv_money).performClick();
        // With the backend's default settings, converting points asks for a minimum of 100.
        assertEquals(activity.getString(R.string.info_reward_min, 100), message(activity));
    }

    @Test
    public void pointsFromAPaidTripConvertIntoWalletMoney() {
        // The reward minimum is lowered to 10 before sign-in, so the 10 points from one trip are
        // enough.
        backend.core.addProperty("minimum_reward_request", 10);
        startSignedIn();
        String tripId = PaymentTypeTest.acceptedTrip();
        backend.advanceTrip(tripId, 4, "You have arrived");
        JsonObject cash = new JsonObject();
        cash.addProperty("trip_id", tripId);
        // The trip is settled in cash (pay_mod_id "1") through the backend action, which awards
        // the trip's points.
        cash.addProperty("pay_mod_id", "1");
        backend.actions.get("tripfare_update").apply(cash, "en");

        WalletActivity activity = open(0, false);
        idleUntil(() -> text(activity, R.id.tv_reward).equals("10"));
        activity.findViewById(R.id.cv_money).performClick();
        assertEquals(activity.getString(R.string.info_reward_convert), message(activity));
        clickAlert(activity, R.id.tv_dia_done);
        // Converting empties the points to "0" and credits the wallet, whose balance goes from 0
        // to "1 KWD".
        idleUntil(() -> text(activity, R.id.tv_reward).equals("0"));
        assertEquals("1 KWD", text(activity, R.id.tv_rate));
    }

    @Test
    public void fromTheWalletLimitTheAmountIsFilledAndAPaidTopUpGoesBack() throws Exception {
        startSignedIn();
        // Opening with 2.5 prefills the amount. Because returnOnSuccess is true, the wallet
        // finishes once the paid page loads.
        WalletActivity activity = open(2.5, true);
        idleUntil(() -> text(activity, R.id.edt_amount).equals("2.5"));
        PaymentPage.answerPaid(backend.pages, "/payment/wallet", "/payment/wallet_success");
        activity.findViewById(R.id.cv_ok).performClick();
        WebView page = activity.findViewById(R.id.webview);
        idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        PaymentPage.load(page);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWalletLimitSheetAsksForWhatIsLeftToTheLimit() {
        startSignedIn();
        // The sheet asks for what is left to the limit: 5 minus 4.7, shown as "0.3". Its confirm
        // button opens the wallet prefilled with that amount.
        WalletDialog sheet = WalletDialog.newInstance(4.7, 5);
        sheet.show(open(0, false).getSupportFragmentManager(), "");
        idleUntil(() -> sheet.getView() != null);
        assertEquals("0.3", ((TextView) sheet.getView().findViewById(R.id.tv_amount)).getText().toString());
        sheet.getView().findViewById(R.id.cv_ok).performClick();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, nextStarted()).setup().get();
        idleUntil(() -> text(wallet, R.id.edt_amount).equals("0.3"));
    }
}
