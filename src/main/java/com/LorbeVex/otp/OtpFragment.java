/*
 * Shows the OTP entry screen and forwards user actions to the presenter given through
 * setPresenter. Typing a four-character pin submits it at once, while the next button checks its
 * length against the otp_len resource. A submission reaches presenter.verifyCode only when the
 * network is connected; otherwise a network error screen opens. A one-minute countdown keeps the
 * resend link and the call-assistance layout hidden until it ends; tapping resend then asks the
 * presenter for a new code and restarts the timer. The presenter reports back through
 * showProgress, showError, enableNextButton and openNextScreen, and openNextScreen sends new users
 * to registration and existing users to booking.
 */
package com.LorbeVex.otp;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.register.RegisterActivity;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.utils.analytics.AnalyticsConstants;
import com.LorbeVex.widgets.AlertDialogFragment.DialogActionListener;
import com.LorbeVex.widgets.FontEditText;
import com.LorbeVex.widgets.FontTextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A fragment for otp ui to interact with the user
 */
public class OtpFragment extends Fragment implements OtpView {

    private FontEditText pinEditText;
    private FontTextView editNumberText, descText, resendCodeText, nextButton;
    private CountDownTimer countDownTimer;
    /**
     * Set when openNextScreen cancels the countdown, so that onResume restarts it on return.
     */
    private boolean timerStopped;
    private Dialog progressDialog;
    private TextView resendTimerText;
    private OtpPresenter presenter;
    /**
     * Set only by the text watcher; the next button does nothing while this is false.
     */
    private boolean pinValid = false;
    private LinearLayout callAssistanceLayout;

    /**
     * Creates the instance of OtpFragment
     *
     * @return instance of {@link OtpFragment}
     */
    public static OtpFragment newInstance() {
        return new OtpFragment();
    }

    /**
     * Attach the presenter actions to view
     */
    @Override
    public void setPresenter(OtpPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Restores the look of the next button after a failed verification
     */
    @Override
    public void enableNextButton() {
        // The presenter calls this after every failed verification, bringing back the gradient
        // look that the text watcher sets for a full pin.
        nextButton.setBackground(getResources().getDrawable(R.drawable.bg_gradient));
        nextButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Called on call of next and submitting the otp for validation to server
     *
     * @param otp otp typed by user
     */
    public void submitOtp(String otp) {
        // With no connection, no request is sent and NetWorkErrorActivity is launched instead.
        if (AppController.isNetworkConnected(getActivity())) {
            presenter.verifyCode(otp);
        } else {
            NetWorkErrorActivity.launch(getActivity());
        }
    }

    /**
     * Display the user phone number on the otp screen
     *
     * @param phoneNumber phone number to display
     */
    @Override
    public void showPhoneNumber(String phoneNumber) {
        // The presenter's start passes the dial code and number joined together, so "+1" and "555"
        // give "+1555".
        String desc = String.format(getString(R.string.enter_your_pin_you_have_received_via_sms_on), phoneNumber);
        descText.setText(desc);
    }

    /**
     * Starts the one minute countdown before the code can be resent.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sixty seconds, ticking once a second; the resend tap restarts it, and so does onResume
        // after openNextScreen has cancelled it.
        countDownTimer = new CountDownTimer(TimeUnit.MINUTES.toMillis(1), 1000) {
            @Override
            public void onTick(long millis) {
                // Minutes and leftover seconds are split from the remaining time: 45000 ms gives 0
                // minutes and 45 - 0 = 45 seconds, shown as "00:45" before the sec string.
                resendTimerText.setText(String.format(Locale.US, "%02d:%02d ",
                        TimeUnit.MILLISECONDS.toMinutes(millis),
                        TimeUnit.MILLISECONDS.toSeconds(millis) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
                ) + " " + getString(R.string.sec));
            }

            @Override
            public void onFinish() {
                // When the count ends, the resend link and the call-assistance layout replace the
                // timer text.
                resendTimerText.setVisibility(View.GONE);
                resendCodeText.setVisibility(View.VISIBLE);
                callAssistanceLayout.setVisibility(View.VISIBLE);
                resendCodeText.setPaintFlags(editNumberText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                resendCodeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppController.getInstance().getAnalytics().logEvent(AnalyticsConstants.ClickEvent.otpResendCodeAction, AnalyticsConstants.EventCategory.otpScreen);
                        presenter.resendCode();
                        // Restarting the same timer runs onFinish again after another minute,
                        // which shows the link again.
                        countDownTimer.start();
                        resendCodeText.setVisibility(View.GONE);
                        // INVISIBLE rather than GONE keeps the layout's space while it is hidden.
                        callAssistanceLayout.setVisibility(View.INVISIBLE);
                        resendTimerText.setVisibility(View.VISIBLE);
                        resendCodeText.setPaintFlags(resendCodeText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                        // Removing the listener stops repeated taps from asking for more codes
                        // until the timer ends again.
                        resendCodeText.setOnClickListener(null);
                    }
                });
            }
        };
        countDownTimer.start();
    }

    /**
     * Used to show progress when network call is in progress
     *
     * @param show flag whether to show or hide
     */
    @Override
    public void showProgress(boolean show) {
        if (show) {
            // The dialog is built once and reused for later show and hide calls; hiding before any
            // show does nothing.
            if (progressDialog == null) {
                progressDialog = UiUtils.createProgressDialog(getContext());
            }
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Used to show any error messages coming from the API response and local.
     *
     * @param errorStatus error status code
     */
    @Override
    public void showError(final int errorStatus, String errorMessage) {
        // getString needs the fragment to be attached, and a late network callback may arrive
        // after it is detached.
        if (!isAdded()) {
            return;
        }
        String positiveBtn = getString(R.string.ok);
        String message = errorMessage;
        String title = getString(R.string.info);
        DialogActionListener actionListener = null;
        boolean showAsToast = false;
        // The presenter sends 400 for request failures and 503 for error responses, while -11
        // carries a local or server message shown as it is. Any other code, such as the status in
        // a resend reply, is shown as a toast with the given message.
        switch (errorStatus) {
           case 503:
                showAsToast = false;
                positiveBtn = getString(R.string.ok);
                message = getString(R.string.err_network);
                // This listener only dismisses the dialog; the other dialog cases pass no
                // listener.
                actionListener = new DialogActionListener() {
                    @Override
                    public void onAction(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                break;
            case 400:
                message = getString(R.string.err_server);
                break;
            case -11:
                break;
            default:
                showAsToast = true;
                break;
        }
        if (showAsToast)
            UiUtils.showShortToast(getActivity(), message);
        else
            UiUtils.showBottomDialog(getActivity(), title, message, positiveBtn, null, actionListener, null, true);
    }

    /**
     * Called when instantiating the fragment UI from the XML(inflating)
     *
     * @param inflater  inflater to inflate the xml
     * @param container container in which fragment UI to be added
     * @param savedState after screen rotation if it is available it is used to restore the state
     * @return View for further usage
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.frag_otp, container, false);
    }

    /**
     * Called after view is loaded from the state
     * View is assigned to views in the XML for further actions
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resendTimerText = view.findViewById(R.id.tv_resend_timer);
        descText = view.findViewById(R.id.tv_desc);
        pinEditText = view.findViewById(R.id.edt_pin);
        editNumberText = view.findViewById(R.id.tv_edit_numb);
        resendCodeText = view.findViewById(R.id.tv_resend_code);

        callAssistanceLayout = view.findViewById(R.id.ll_call_assistance);

        //Provide underline for the edit number
        editNumberText.setPaintFlags(editNumberText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        editNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().getAnalytics().logEvent(AnalyticsConstants.ClickEvent.otpEditNumberAction, AnalyticsConstants.EventCategory.otpScreen);
                // Going back returns to the previous screen so the number can be changed.
                getActivity().onBackPressed();
            }
        });
        pinEditText.requestFocus();
        nextButton = view.findViewById(R.id.tv_next);
        FontTextView otpDescText = view.findViewById(R.id.tv_otp_desc);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().getAnalytics().logEvent(AnalyticsConstants.ClickEvent.otpNextAction, AnalyticsConstants.EventCategory.otpScreen);
                // pinValid means the trimmed text had four characters at its last change; the raw
                // text length is then checked against otp_len, and a mismatch shows the -11 dialog
                // naming the expected length.
                if (pinValid) {
                    nextButton.setBackground(UiUtils.getDrawable(getResources(),R.drawable.rectangle_bg_dark_blue));
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    int otp_len = getResources().getInteger(R.integer.otp_len);
                    String pinString = pinEditText.getText().toString();
                    if (pinString.length() == otp_len) {
                        submitOtp(pinString);
                    } else {
                        showError(-11, String.format(getString(R.string.info_otp_number), otp_len));
                    }
                }
            }
        });
        pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching four trimmed characters submits at once, without waiting for the next
                // button; any other length greys the button out.
                if (s.toString().trim().length() == 4) {
                    pinValid = true;
                    nextButton.setBackground(getResources().getDrawable(R.drawable.bg_gradient));
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    submitOtp(s.toString());
                } else {
                    pinValid = false;
                    nextButton.setBackground(getResources().getDrawable(R.drawable.rectangle_bg_white));
                    nextButton.setTextColor(getResources().getColor(R.color.line_grey));
                }
            }
        });

        callAssistanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getInstance().getAnalytics().logEvent(AnalyticsConstants.ClickEvent.otpCallCustomerAction, AnalyticsConstants.EventCategory.otpScreen);
                if (getActivity() != null) {
                    UiUtils.showBottomDialog(getActivity(), getString(R.string.info),
                            getString(R.string.info_customer),
                            getString(R.string.call),
                            getString(R.string.no_thanks), new DialogActionListener() {
                                @Override
                                public void onAction(DialogFragment dialog) {
                                    dialog.dismiss();
                                    // The presenter hands this to the activity's call callback,
                                    // which checks for or requests CALL_PHONE before dialling.
                                    presenter.requestCallSupport();
                                }
                            }, new DialogActionListener() {
                                @Override
                                public void onAction(DialogFragment dialog) {
                                    dialog.dismiss();
                                }
                            }, true);
                }
            }

        });
        // Opens the keyboard on the pin field.
        UiUtils.toggleKeyboard(pinEditText, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // start shows the phone number, so the number is shown again on every resume.
        if (this.presenter != null) {
            this.presenter.start();
        }
        // Only a timer cancelled by openNextScreen is restarted; one that ended normally is left
        // alone.
        if (timerStopped) {
            timerStopped = false;
            countDownTimer.start();
        }
    }

    @Override
    public void openNextScreen(boolean isNewUser, String message) {
        // The timer is stopped so it does not update this screen after moving on; coming back to
        // this screen starts it again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            timerStopped = true;
        }
        // New users go to registration and this activity is finished; for existing users the
        // activity stays, so returning here resumes the fragment and restarts the timer.
        if (isNewUser) {
            RegisterActivity.start(getActivity());
            getActivity().finish();
        } else {
            BookActivity.start(getActivity());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes the timer was created in onActivityCreated; it is cleared after this.
        countDownTimer.cancel();
        countDownTimer = null;
    }
}
