/*
 * Robolectric tests of the promo code list. The list is opened either from booking for a result,
 * or from the drawer, where a code is applied to the account. Rows come from the backend fake, and
 * the tests use positions 0–2: row 0 holds WELCOME10, row 1 holds AIRPORT5, and row 2 holds a code
 * the app reports as expired. A code can be applied from a row, from the detail dialog, or by
 * typing it; booking receives the code in the result extra `promo_code`.
 */
package com.LorbeVex.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.wallet.PaymentPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PromoTest extends AppTest {

    /** Opened from booking, for result 23458. */
    private static PromoActivity open() {
        // A bare activity launches the list, so its started-for-result intent and request code can
        // be read.
        Activity booking = Robolectric.buildActivity(Activity.class).setup().get();
        // `false` is the booking launch here; the drawer launch below passes `true`.
        PromoActivity.launch(booking, false);
        ShadowActivity.IntentForResult started = shadowOf(booking).getNextStartedActivityForResult();
        assertEquals(23458, started.requestCode);
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class, started.intent).setup().get();
        // The rows load asynchronously, so the test waits until the list has an adapter.
        idleUntil(() -> ((RecyclerView) promo.findViewById(R.id.rv_promo)).getAdapter() != null);
        ((RecyclerView) promo.findViewById(R.id.rv_promo)).layout(0, 0, 1000, 3000);
        return promo;
    }

    private static View row(PromoActivity promo, int position, int id) {
        // Fails with a NullPointerException if the position has not been laid out.
        return ((RecyclerView) promo.findViewById(R.id.rv_promo)).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String code(PromoActivity promo) {
        return shadowOf(promo).getResultIntent().getStringExtra("promo_code");
    }

    @Test
    public void codeAppliedFromARowGoesBackToBooking() {
        startSignedIn();
        PromoActivity promo = open();
        assertEquals("WELCOME10", ((TextView) row(promo, 0, R.id.tv_coupon_code)).getText().toString());
        row(promo, 0, R.id.tv_apply).performClick();
        idleUntil(promo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(promo).getResultCode());
        assertEquals("WELCOME10", code(promo));

        // From the drawer: applied to the account, with the server's word, and nothing to hand back.
        ShadowToast.reset();
        // The drawer launch is read through `nextStarted` rather than the for-result queue used by
        // `open`.
        PromoActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), true);
        PromoActivity menu = Robolectric.buildActivity(PromoActivity.class, nextStarted()).setup().get();
        idleUntil(() -> ((RecyclerView) menu.findViewById(R.id.rv_promo)).getAdapter() != null);
        ((RecyclerView) menu.findViewById(R.id.rv_promo)).layout(0, 0, 1000, 3000);
        row(menu, 1, R.id.tv_apply).performClick();
        idleUntil(menu::isFinishing);
        // In drawer mode the server's message is reported through the payment page's toast, and
        // the screen closes.
        assertEquals("Promo code applied", PaymentPage.lastToast());
        // In drawer mode no result intent is set, so booking receives nothing.
        assertNull(shadowOf(menu).getResultIntent());
    }

    @Test
    public void appliedIsMarkedDetailAndTypedCodesApplyExpiredAndUnknownAreRefused() {
        startSignedIn();
        PromoActivity first = open();
        // Applying WELCOME10 first makes the reopened list mark row 0 as applied.
        row(first, 0, R.id.tv_apply).performClick();
        idleUntil(first::isFinishing);

        PromoActivity promo = open();
        assertEquals(promo.getString(R.string.applied), ((TextView) row(promo, 0, R.id.tv_apply)).getText().toString());
        // Row 2 is refused as expired, with an alert instead of a result.
        row(promo, 2, R.id.tv_apply).performClick();
        idleUntil(() -> alert(promo) != null);
        assertEquals(promo.getString(R.string.promo_expired), alertText(promo, R.id.tv_message));
        clickAlert(promo, R.id.tv_dia_done);

        TextView typed = promo.findViewById(R.id.edt_promo);
        typed.setText("NOPE");
        // The screen's done button submits the typed code; NOPE comes back from the server as not
        // valid.
        promo.findViewById(R.id.tv_dia_done).performClick();
        idleUntil(() -> alert(promo) != null);
        assertEquals("This promo code is not valid", alertText(promo, R.id.tv_message));
        clickAlert(promo, R.id.tv_dia_done);
        // A lower-case code is accepted and handed back exactly as typed.
        typed.setText("welcome10");
        promo.findViewById(R.id.tv_dia_done).performClick();
        idleUntil(promo::isFinishing);
        assertEquals("welcome10", code(promo));

        PromoActivity detail = open();
        // The detail dialog shows the row's code. Its done button closes the dialog and applies
        // the code, which finishes the list with AIRPORT5.
        row(detail, 1, R.id.tv_more_detail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("AIRPORT5", ((TextView) dialog.findViewById(R.id.tv_coupon_code)).getText().toString());
        dialog.findViewById(R.id.tv_dia_done).performClick();
        assertFalse(dialog.isShowing());
        idleUntil(detail::isFinishing);
        assertEquals("AIRPORT5", code(detail));
        assertTrue(detail.isFinishing());
    }
}
