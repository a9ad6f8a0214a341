/*
 * Shows a dialog built from the text in its arguments and sends button taps to optional listeners.
 * newInstance packs the four strings into a Bundle, onCreateView reads them back into the layout,
 * and onClick picks a listener by the id of the view that was tapped. Listeners set through
 * setListeners live only in fields, not in the arguments.
 */
package com.LorbeVex.widgets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.LorbeVex.R;

/**
 * Message dialog with a title, a text and one or two buttons. A button with a listener hands the
 * dialog to it; a button without one just closes the dialog.
 */
public class AlertDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    public interface DialogActionListener {
        void onAction(DialogFragment dialog);
    }

    /**
     * These are not saved with the fragment, so after the system recreates it both are null and
     * each button just closes the dialog.
     */
    private DialogActionListener positiveListener, negativeListener;

    public static AlertDialogFragment newInstance(String title, String desc, String posText, String negText) {

        // The strings go into the arguments Bundle so they come back when the fragment is
        // recreated.
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("desc", desc);
        arguments.putString("pos_text", posText);
        arguments.putString("neg_text", negText);

        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setListeners(DialogActionListener positiveListener, DialogActionListener negativeListener) {
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dia_alert, container, false);
        Bundle arguments = getArguments();

        FontTextView titleView = view.findViewById(R.id.tv_title);
        FontTextView descView = view.findViewById(R.id.tv_message);
        FontTextView positiveView = view.findViewById(R.id.tv_dia_done);
        FontTextView negativeView = view.findViewById(R.id.tv_dia_cancel);

        titleView.setText(arguments.getString("title"));
        descView.setText(arguments.getString("desc"));
        positiveView.setText(arguments.getString("pos_text"));
        // isEmpty covers both null and "", so passing either one hides the second button and
        // leaves a one-button dialog.
        if (TextUtils.isEmpty(arguments.getString("neg_text"))) {
            negativeView.setVisibility(View.GONE);
        } else {
            negativeView.setText(arguments.getString("neg_text"));
        }

        positiveView.setOnClickListener(this);
        negativeView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Any view other than the done button counts as the negative action.
        DialogActionListener listener = view.getId() == R.id.tv_dia_done ? positiveListener : negativeListener;
        if (listener != null) {
            // The listener receives the dialog and has to dismiss it itself; dismiss is called
            // here only when no listener is set.
            listener.onAction(this);
        } else {
            dismiss();
        }
    }
}
