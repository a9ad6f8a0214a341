/*
 * Covers saved cards end to end. An empty list offers the add card, and a wallet top-up through
 * the billing page leaves one card on the server. That card is then listed, opened in detail and
 * deleted after a confirmation dialog. The second test deletes the card through the backend first,
 * so the screen's own delete fails, and it checks that the screen shows the network error and
 * still takes touches. payWithCard drives the payment page, and openList launches the list the way
 * the app does and waits for the card fetch to settle.
 */
package com.LorbeVex.cardListing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.addCard.AddCardActivity;
import com.LorbeVex.cardDetail.CardDetailActivity;
import com.LorbeVex.wallet.PaymentPage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CardsTest extends AppTest {

    /** The passenger tops up the wallet at the billing page with a card, which the server keeps. */
    private static void payWithCard() throws Exception {
        // The billing pages are prepared before the payment URL built below is followed.
        PaymentPage.answerPaid(backend.pages, "/payment/wallet", "/payment/wallet_success");
        JsonObject body = new JsonObject();
        body.addProperty("passenger_id", prefs().getString("passenger_id"));
        body.addProperty("amt", "5");
        JsonObject detail = backend.actions.get("wallet_add_money").apply(body, "en").getAsJsonObject().getAsJsonObject("detail");
        // The token is appended straight onto paymenturl with no separator to form the page
        // address.
        PaymentPage.follow(detail.get("paymenturl").getAsString() + detail.get("token").getAsString());
    }

    private static CardListingActivity openList() {
        // start is called from a bare Activity and nextStarted takes the intent it launched, so
        // the list gets the same extras the app would give it.
        CardListingActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        CardListingActivity list = Robolectric.buildActivity(CardListingActivity.class, nextStarted()).setup().get();
        // Either view turning visible marks the fetch as done, so one helper serves both the empty
        // case and the filled case.
        idleUntil(() -> list.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE
                || list.findViewById(R.id.rv_card_list).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void savedCardIsListedShownAndDeletedAfterConfirming() throws Exception {
        startSignedIn();
        CardListingActivity empty = openList();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.cv_add_card).getVisibility());
        empty.findViewById(R.id.cv_add_card).performClick();
        AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class, nextStarted()).setup().get();
        add.findViewById(R.id.iv_back).performClick();
        assertTrue(add.isFinishing());

        payWithCard();
        CardListingActivity list = openList();
        RecyclerView cards = list.findViewById(R.id.rv_card_list);
        // A RecyclerView binds no view holders until it is laid out, so without this call
        // findViewHolderForAdapterPosition(0) returns null.
        cards.layout(0, 0, 1000, 2000);
        View row = cards.findViewHolderForAdapterPosition(0).itemView;
        // The list row puts the brand and the last four digits around the masked middle, while the
        // detail screen below shows only the masked number.
        assertEquals("Visa 1111 XXXX XXXX XXXX 1111", ((TextView) row.findViewById(R.id.tv_card_name_with_number)).getText().toString());
        assertEquals(1, cards.getAdapter().getItemCount());
        row.performClick();

        CardDetailActivity detail = Robolectric.buildActivity(CardDetailActivity.class, nextStarted()).setup().get();
        idleUntil(() -> ((TextView) detail.findViewById(R.id.tv_card_number)).length() > 0);
        assertEquals("XXXX XXXX XXXX 1111", ((TextView) detail.findViewById(R.id.tv_card_number)).getText().toString());
        assertEquals("Sam Rider", ((TextView) detail.findViewById(R.id.tv_member_name)).getText().toString());
        assertEquals("12/30", ((TextView) detail.findViewById(R.id.tv_expiry_month_year)).getText().toString());
        detail.findViewById(R.id.cv_delete).performClick();
        idleUntil(() -> alert(detail) != null);
        assertEquals(detail.getString(R.string.card_delete_mdg), alertText(detail, R.id.tv_message));
        clickAlert(detail, R.id.tv_dia_done);
        // The detail screen finishes only after the delete request returns, so the test waits
        // instead of asserting at once.
        idleUntil(detail::isFinishing);
        assertEquals("Card deleted", PaymentPage.lastToast());
        // A freshly opened list shows the no-data view, which confirms the card is gone on the
        // server and not only on this screen.
        assertEquals(View.VISIBLE, openList().findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void aFailedDeleteSaysSoAndLeavesTheCardScreenUsable() throws Exception {
        startSignedIn();
        payWithCard();
        // Card id "1" is the card saved by payWithCard, so the detail screen loads it.
        CardDetailActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "1");
        CardDetailActivity detail = Robolectric.buildActivity(CardDetailActivity.class, nextStarted()).setup().get();
        idleUntil(() -> ((TextView) detail.findViewById(R.id.tv_card_number)).length() > 0);
        // The card is removed elsewhere (another device) while this screen shows it.
        JsonObject card = new JsonObject();
        card.addProperty("passenger_id", prefs().getString("passenger_id"));
        card.addProperty("passenger_cardid", "1");
        // Removing the same card directly makes the screen's delete request fail, even though the
        // screen still shows the card.
        backend.actions.get("delete_card").apply(card, "en");

        detail.findViewById(R.id.cv_delete).performClick();
        idleUntil(() -> alert(detail) != null);
        clickAlert(detail, R.id.tv_dia_done);
        // The second wait is for the error alert that follows the confirmation once the request
        // has failed.
        idleUntil(() -> alert(detail) != null);
        assertEquals(detail.getString(R.string.err_network), alertText(detail, R.id.tv_message));
        assertFalse(detail.isFinishing());
        // A cleared FLAG_NOT_TOUCHABLE means the window no longer blocks touches after the failed
        // call.
        assertEquals(0, detail.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
