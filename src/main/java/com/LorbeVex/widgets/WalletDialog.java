/*
 * Full-screen dialog telling the user how much to add to the wallet. It reads a balance and a
 * maximum limit from its arguments, shows their difference, and opens the wallet screen with that
 * difference when OK is pressed. Create it with newInstance so that the arguments are present;
 * onViewCreated computes the value that onClick later uses.
 */
package com.LorbeVex.widgets;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.cardview.widget.CardView;

import com.LorbeVex.R;
import com.LorbeVex.wallet.WalletActivity;

import java.math.BigDecimal;
import java.util.Locale;

public class WalletDialog extends AppCompatDialogFragment implements View.OnClickListener {
    private FontTextView amountView, walletLabelView, messageView;
    private CardView cancelCard;

    /**
     * Set in onViewCreated to the limit minus the balance; it stays 0 when there are no arguments.
     */
    private double remainingAmount;

    /**
     * Both values go into the argument bundle, so they are still there if the fragment is
     * re-created.
     */
    public static WalletDialog newInstance(double amount, double maxLimitAmount) {

        Bundle arguments = new Bundle();
        arguments.putDouble("amount", amount);
        arguments.putDouble("max_limit_amount", maxLimitAmount);

        WalletDialog dialog = new WalletDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dia_wallet, container, false);

        amountView = view.findViewById(R.id.tv_amount);
        walletLabelView = view.findViewById(R.id.tv_wallet_lbl);
        messageView = view.findViewById(R.id.tv_message);
        cancelCard = view.findViewById(R.id.cv_neg);

        view.findViewById(R.id.cv_ok)
                .setOnClickListener(this);
        cancelCard.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cv_neg:
                dismiss();
                break;
            case R.id.cv_ok:
                dismiss();
                // Without arguments, remainingAmount was never computed, so the wallet screen is
                // not opened.
                if (getArguments() != null) {
                    WalletActivity.launch(getActivity(),remainingAmount,true);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog !=null){
            // MATCH_PARENT in both directions, so the window fills the screen. This runs on
            // start, after the window exists.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            double amount = arguments.getDouble("amount");
            amount = BigDecimal.valueOf(amount)
                    .stripTrailingZeros().doubleValue() / 1;
            double maxLimitAmount = arguments.getDouble("max_limit_amount");

            // BigDecimal subtraction avoids double rounding error in the difference: a limit of
            // 100 and a balance of 30.5 give 69.5.
            remainingAmount = BigDecimal.valueOf(maxLimitAmount).subtract(BigDecimal.valueOf(amount)).doubleValue();
            // stripTrailingZeros with toPlainString prints whole values with no decimal part or
            // exponent, so 100.0 is shown as "100".
            amountView.setText(BigDecimal.valueOf(remainingAmount).stripTrailingZeros().toPlainString());

            messageView.setText(String.format(Locale.getDefault(),
                    getString(R.string.kindly_make_a_payment),
                    BigDecimal.valueOf(maxLimitAmount).stripTrailingZeros().toPlainString()));

            walletLabelView.setText(String.format(Locale.getDefault(),
                    getString(R.string.wallet_bal),
                    BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString()));

            // The cancel button is hidden whenever arguments are present, which leaves OK as the
            // only choice.
            cancelCard.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

}
