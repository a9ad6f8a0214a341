/*
 * Collects a dial code and phone number, asks the presenter to log in, then moves to OTP entry or
 * shows an error. A country picker and a text watcher keep the code, the length limit and the
 * isPhoneValid flag in step. Next proceeds only when the number is valid; validateAndSend then
 * checks network and format and reaches requestOtp, directly or through EasyPermissions.
 * setLoadingState locks input, and the isLoading flag blocks a second request until showError or
 * navigateToOtp clears it. onResume has the presenter prefill the saved country and number, and
 * the terms text carries two links that open pages through the presenter.
 */
package com.LorbeVex.login;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.otp.OtpActivity;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.utils.analytics.AnalyticsConstants;
import com.LorbeVex.webview.webviewActivity;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.hbb20.CountryCodePicker;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class LoginFragment extends Fragment implements LoginView, View.OnClickListener,
        EasyPermissions.PermissionCallbacks {

    private LoginPresenter presenter;
    /**
     * Dial code with a leading plus; starts at +965 and is replaced by the picker or by
     * showCountry.
     */
    private String countryCode = "+965";
    private CountryCodePicker countryPicker;
    private EditText phoneInput;
    private FrameLayout loadingOverlay;
    /**
     * True from requestOtp until setLoadingState(false) runs; blocks repeat requests meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Set by the text watcher; Next does nothing while it is false.
     */
    private boolean isPhoneValid = false;
    private TextView nextButton;
    /**
     * Created on the first showLoading(true) and reused afterwards.
     */
    private Dialog loadingDialog;

    public LoginFragment() {
    }

    @Override
    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and runs the method annotated with the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, LoginFragment.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // This callback and startSmsReceiver can both run for the same grant; the isLoading check
        // in requestOtp limits that to one login request.
        requestOtp();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        //nothing should happen
    }

    /**
     * Run by EasyPermissions once request code 102 is granted, and also called directly by
     * validateAndSend; the body checks no permission itself.
     */
    @AfterPermissionGranted(102)
    public void startSmsReceiver() {
        requestOtp();
    }

    private void requestOtp() {
        if (!isLoading) {
            setLoadingState(true);
            // Sends the number exactly as typed; validateAndSend has already rejected empty input
            // and a leading 0.
            presenter.login(countryCode, phoneInput.getText().toString());
        }
    }

    private void setLoadingState(boolean loading) {
        this.isLoading = loading;

        if (loading) {
            showLoading(true);
            // The overlay has this fragment as its click listener, and onClick matches no case for
            // it, so while loading it just absorbs taps.
            loadingOverlay.setVisibility(View.VISIBLE);
            phoneInput.setEnabled(false);
            phoneInput.setFocusable(false);
            phoneInput.setCursorVisible(false);
            phoneInput.setFocusableInTouchMode(false);
            UiUtils.toggleKeyboard(phoneInput, false);
        } else {
            showLoading(false);
            loadingOverlay.setVisibility(View.GONE);
            phoneInput.setEnabled(true);
            phoneInput.setFocusable(true);
            phoneInput.setFocusableInTouchMode(true);
            phoneInput.setCursorVisible(true);
            UiUtils.toggleKeyboard(phoneInput, true);
        }
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // presenter is null until LoginPresenterImpl registers itself; once set, each resume
        // replaces the field with the saved number and dial code.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this instance across configuration changes, so the presenter field survives them.
        setRetainInstance(true);

        countryPicker = view.findViewById(R.id.ccp);
        phoneInput = view.findViewById(R.id.edt_mobile);
        loadingOverlay = view.findViewById(R.id.lay_fr_hide);
        phoneInput.requestFocus();
        nextButton = view.findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);
        setupTermsText((TextView) view.findViewById(R.id.tv_terms_and_privacy));
        loadingOverlay.setOnClickListener(this);
        countryPicker.setContentColor(ContextCompat.getColor(getContext(), R.color.black));

        countryPicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                AppController.getInstance().getAnalytics().logEvent(AnalyticsConstants.ClickEvent.loginCountryCodeAction, AnalyticsConstants.EventCategory.loginScreen);
                // Clearing the text fires the watcher, which resets isPhoneValid and the Next
                // styling.
                countryCode = "+" + countryPicker.getSelectedCountryCode();
                phoneInput.setText("");

                // Codes containing 965 get an 8-character limit and all others 10; the same rule
                // appears again in the watcher and in showCountry.
                if (countryCode.contains(String.valueOf(965))) {
                    phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                } else {
                    phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                }
            }
        });

        countryPicker.setCcpClickable(true);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isKuwait = countryCode.contains(String.valueOf(965));
                // The trimmed length is compared with the limit for the current code: with +965,
                // "12345678" (8) is valid; with +91 the same 8 digits are not, since 10 are
                // needed.
                int number = s.toString().trim().length();
                if (isKuwait ? number >= 8 : number >= 10) {
                    isPhoneValid = true;
                    nextButton.setBackground(getResources().getDrawable(R.drawable.bg_gradient));
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    isPhoneValid = false;
                    nextButton.setBackground(getResources().getDrawable(R.drawable.rectangle_bg_white));
                    nextButton.setTextColor(getResources().getColor(R.color.line_grey));
                }
            }
        });


    }

    /**
     * With no network, the network error screen opens and the number is not checked. Otherwise an
     * empty number or one starting with 0 shows error -11, which focuses the field, and any other
     * number goes on to startSmsReceiver.
     */
    private void validateAndSend() {
        if (AppController.isNetworkConnected(getActivity())) {
            String val = phoneInput.getText().toString();
            if (TextUtils.isEmpty(val))
                showError(-11, getString(R.string.info_mobile_req));
            else if (val.startsWith("0"))
                showError(-11, getString(R.string.info_mobile_start));
            else
                startSmsReceiver();
        } else
            NetWorkErrorActivity.launch(getActivity());
    }

    /**
     * Each piece is appended and then spanned over the last N characters, N being that string's
     * length; e.g. after 20 characters, appending " " plus a 3-character word puts the span at
     * 21–24 and leaves the space unstyled.
     */
    private void setupTermsText(TextView tvTerms) {
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(getString(R.string.termcond));
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                AppController.getInstance().getAnalytics().logEvent(AnalyticsConstants.ClickEvent.loginTermsAction, AnalyticsConstants.EventCategory.loginScreen);
                // 77 and 78 travel through openPage to openWebPage unchanged as the page code.
                presenter.openPage("terms-and-conditions", 77);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.aaa));
                // Removes the default link underline and uses a fixed colour.
                ds.setUnderlineText(false);
            }
        }, style.length() - getString(R.string.termcond).length(), style.length(), 0);
        style.append(" " + getString(R.string.and));
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_a)),
                style.length() - getString(R.string.and).length(), style.length(), 0);
        style.append(" " + getString(R.string.policy));
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                AppController.getInstance().getAnalytics().logEvent(AnalyticsConstants.ClickEvent.loginPrivacyAction, AnalyticsConstants.EventCategory.loginScreen);
                presenter.openPage("privacy-policy", 78);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.aaa));
                ds.setUnderlineText(false);
            }
        }, style.length() - getString(R.string.policy).length(), style.length(), 0);
        // Without LinkMovementMethod the ClickableSpans would not receive clicks.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        tvTerms.setText(style, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void showLoading(boolean show) {
        // Any exception from creating, showing or dismissing the dialog is printed and then
        // ignored.
        try {
            if (show) {
                if (loadingDialog == null) {
                    loadingDialog = UiUtils.createProgressDialog(getContext());
                }
                loadingDialog.show();
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showError(int errorCode, String message) {
        // Returns early when isAdded() is false, so no dialog is shown on an inactive view.
        if (!isAdded())
            return;

        String title = getString(R.string.info);
        String positive = getString(R.string.ok);
        String content = message;

        AlertDialogFragment.DialogActionListener listener = null;
        boolean useToast = false;
        // Every error first unlocks input and clears isLoading, so the user can try again.
        setLoadingState(false);

        switch (errorCode) {
            // 400 ignores the passed message and shows the server error text in a dialog.
            case 400:
                useToast = false;
                content = getString(R.string.err_server);
                break;

            // 503 replaces the text with a network message and turns the button into retry, which
            // dismisses the dialog and reruns validateAndSend from the start.
            case 503:
                useToast = false;
                positive = getString(R.string.retry);
                content = getString(R.string.err_network);
                listener = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(DialogFragment dialog) {
                        dialog.dismiss();
                        validateAndSend();
                    }
                };
                break;

            // -11 keeps the caller's message and focuses the number field.
            case -11:
                phoneInput.requestFocus();
                useToast = false;
                break;

            // Any other code, such as the -1 the presenter sends for a rejected login, shows the
            // message as a short toast.
            default:
                useToast = true;
                break;
        }

        if (useToast)
            UiUtils.showShortToast(getActivity(), content);
        else
            UiUtils.showBottomDialog(getActivity(), title, content, positive, null, listener, null, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_login, container, false);
    }

    @Override
    public void navigateToOtp() {
        // Unlocks the screen before leaving, then passes the dial code and the number exactly as
        // in the field.
        setLoadingState(false);
        OtpActivity.startOtpActivity(getActivity(), countryCode, phoneInput.getText().toString());
    }

    @Override
    public void openWebPage(String url, int code) {
        webviewActivity.start(getActivity(), url, code);
    }

    @Override
    public void showCountry(String mobileNo, int dialCode) {
        countryPicker.setCountryForPhoneCode(dialCode);
        countryCode = "+" + String.valueOf(dialCode);
        // The length filter is set before the text, so a longer saved number is cut; e.g. a
        // 10-digit number under 965 keeps its first 8 digits.
        if (countryCode.contains(String.valueOf(965))) {
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        } else {
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        phoneInput.setText(mobileNo);
        // Assumes mobileNo is not null; the cursor goes to the end of the number as cut.
        phoneInput.setSelection(phoneInput.getText().length());
        UiUtils.toggleKeyboard(phoneInput, true);
    }

    @Override
    public void onClick(View v) {
        // Only the Next button is handled; overlay taps reach this method and match no case.
        switch (v.getId()) {
            case R.id.tv_next:
                AppController.getInstance().getAnalytics().logEvent(AnalyticsConstants.ClickEvent.loginNextAction, AnalyticsConstants.EventCategory.loginScreen);
                // Analytics is logged on every tap, but validation runs only when the watcher has
                // marked the number valid.
                if (isPhoneValid) {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.rectangle_bg_dark_blue));
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    validateAndSend();
                }
                break;
        }
    }
}
