/*
 * Collects a name and an email, checks them locally and hands valid input to
 * RegisterPresenter.submitRegistration. The presenter answers through showProgress, showError and
 * navigateToBook. Local failures reuse showError with code -11 so they appear in a dialog, while
 * presenter codes pick either a dialog or a toast. The progress dialog is created once and reused
 * across submissions.
 */
package com.LorbeVex.register;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.utils.analytics.AnalyticsConstants;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.AlertDialogFragment.DialogActionListener;
import com.LorbeVex.widgets.FontEditText;

import java.net.HttpURLConnection;

public class RegisterFragment extends Fragment implements RegisterView {
    /**
     * Set by the RegisterPresenterImpl constructor; the submit button assumes it is present.
     */
    private RegisterPresenter presenter;
    /**
     * Created lazily on the first showProgress(true) call and kept for reuse.
     */
    private Dialog progressDialog;
    private FontEditText nameInput;
    private EditText emailInput;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                   @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_signup, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameInput =  view.findViewById(R.id.edt_name);
        // Right-to-left layouts put the icon on the end side.
        if(!AppController.getInstance().isArabic())
            nameInput.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_name),
                    null,
                    null,
                    null);
        else
            nameInput.setCompoundDrawablesWithIntrinsicBounds(null,
                    null,
                    AppCompatResources.getDrawable(getContext(), R.drawable.ic_name),
                    null);
        // Focus starts on the name field, which is also the field passed to toggleKeyboard at the
        // end.
        nameInput.requestFocus();
        emailInput = view.findViewById(R.id.edt_email);

        // The icon uses the same start-or-end placement as the name field, based on isArabic.
        if(!AppController.getInstance().isArabic())
            emailInput.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_email),
                    null,
                    null,
                    null);
        else
            emailInput.setCompoundDrawablesWithIntrinsicBounds(null,
                    null,
                    AppCompatResources.getDrawable(getContext(), R.drawable.ic_email),
                    null);


        view.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged before any check, so rejected attempts are logged too.
                AppController.getInstance().getAnalytics().logEvent(
                        AnalyticsConstants.ClickEvent.registerCompleteAction,
                        AnalyticsConstants.EventCategory.registerScreen);

                // Without a network the error screen opens and no field is checked.
                if (!AppController.isNetworkConnected(getActivity())) {
                    NetWorkErrorActivity.launch(getActivity());
                    return;
                }
                // Values are read untrimmed, so spaces count toward both emptiness and length.
                String email = emailInput.getText().toString();
                String fullName = nameInput.getText().toString();

                // Checks run in order and stop at the first failure: empty name, empty email,
                // short name, then email pattern. With the name "Al" and a bad email, only the
                // length message appears.
                if (TextUtils.isEmpty(fullName)) {
                    nameInput.requestFocus();
                    showError(-11, getString(R.string.info_name));
                    return;
                }
                if (TextUtils.isEmpty(email)) {
                    emailInput.requestFocus();
                    showError(-11, getString(R.string.info_email));
                    return;
                }

                if (fullName.length() < 3) {
                    nameInput.requestFocus();
                    // info_name_req is formatted with the minimum "3", matching the length < 3
                    // test; a two-character name lands here.
                    showError(-11, String.format(getString(R.string.info_name_req), "3"));
                    return;
                }

                // Uses Android's Patterns.EMAIL_ADDRESS, and the whole string must match, not just
                // part of it.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailInput.requestFocus();
                    showError(-11, getString(R.string.info_valid_email));
                    return;
                }

                // Only input that passed every check reaches the presenter.
                presenter.submitRegistration(fullName, email);
            }
        });

        // set up toggling of keyboard
        UiUtils.toggleKeyboard(nameInput, true);
    }

    @Override
    public void showProgress(boolean isLoading) {
        if (isLoading) {
            // Repeated true calls reuse the same dialog, and a false call before any true call
            // does nothing.
            if (progressDialog == null) {
                progressDialog = UiUtils.createProgressDialog(getContext());
            }
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    // Codes -11, 400 and 503 are shown in a dialog; any other code shows a toast.
    @Override
    public void showError(int errCode, String errMsg) {
        // Returns at once when isAdded() is false, so no toast or dialog is built then.
        if (!isAdded()) {
            return;
        }
        boolean showToast = true;
        String positive = null, negative = null, title;
        DialogActionListener positiveListener = null, negativeListener = null;
        String desc = errMsg;

        positive = getString(R.string.ok);
        title = getString(R.string.info);

        // Presenter codes land here too. A rejected registration arrives as -1, matches no case
        // and is toasted with the server message.
        switch (errCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                desc = getString(R.string.err_server);
                showToast = false;
                break;

            case HttpURLConnection.HTTP_UNAVAILABLE:
                positive = getString(R.string.retry);
                desc = getString(R.string.err_network);
                showToast = false;

                // The retry button's listener only calls dismiss() on the dialog; the submission is not
                // repeated here.
                positiveListener = new DialogActionListener() {
                    @Override
                    public void onAction(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                break;

            case -11:
                showToast = false;
                break;

        }
        if (showToast) {
            UiUtils.showShortToast(getActivity(), desc);
        } else {
            UiUtils.showBottomDialog(getActivity(), title, desc, positive, negative,
                    positiveListener, negativeListener, true);
        }
    }

    @Override
    public void setPresenter(RegisterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void navigateToBook() {
        // Called by the presenter after a reply with status 1.
        BookActivity.start(getActivity());
    }
}
