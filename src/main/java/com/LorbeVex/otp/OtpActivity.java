/*
 * Hosts the OTP fragment and builds its presenter from the API, the fragment, the dial code and
 * phone number taken from the intent extras, and this activity as the call callback. While the
 * screen is resumed, it registers a receiver for SMS Retriever broadcasts and starts the
 * retriever. When the retriever starts successfully, a listener is attached that pulls a
 * four-digit code out of the SMS and passes it to presenter.verifyCode. The receiver is
 * unregistered on pause. The support call is placed only once the CALL_PHONE permission is held,
 * and EasyPermissions is used to request it.
 */
package com.LorbeVex.otp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.LorbeVex.AppController;
import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.otp.api.OtpApiImpl;
import com.LorbeVex.utils.TransitionUtils;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.utils.analytics.AnalyticsConstants;
import com.LorbeVex.utils.preferences.PreferenceStore;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class OtpActivity extends BaseActivity implements CallPermissionCallback {

    /**
     * Built in onCreate and shared with the SMS path, which hands it extracted codes.
     */
    private OtpPresenter presenter;
    /**
     * Non-null only between registerSmsReceiver and the next onPause or onDestroy; the null checks
     * in those methods rely on this so the receiver is not unregistered twice.
     */
    private SmsReceiver smsReceiver;
    private SmsRetrieverClient smsRetrieverClient;


    /**
     * Wait for the user to receive an SMS that contains an SMS code. When the SMS with the code is
     * received we read the code from the SMS and use in further.
     */
    private void startSmsRetriever() {
        // The listener is attached only after this start task succeeds, so a broadcast that
        // arrives earlier finds no listener in SmsReceiver and is dropped.
        Task<Void> task = smsRetrieverClient.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // onPause may already have cleared the receiver before this callback runs.
                if (smsReceiver != null) {
                    smsReceiver.setListener(new SmsCodeListener<String>() {
                        @Override
                        public void onCodeReceived(String message) {
                            String code = extractOtpCode(message);
                            // extractOtpCode returns an empty string when no standalone four-digit
                            // number exists, so this check also drops messages without a code; for
                            // example, "Code 1234, ref 98765" yields 1234.
                            if (code.length() == 4) {
                                if (presenter != null) {
                                    presenter.verifyCode(code.trim());
                                }
                            }
                        }
                    });
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failure is only logged; the code can still be typed by hand.
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns the last four-digit number found in the message, or an empty string.
     */
    private static String extractOtpCode(String message) {
        // Word boundaries keep four digits inside a longer number from matching, so "123456" gives
        // no match.
        String regex = "\\b\\d{4}\\b";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(message);
        String code = "";
        // Each later match overwrites the earlier one, so "1111 then 2222" gives 2222.
        while (matcher.find()) {
            code = matcher.group(0);
        }
        return code;
    }

    /**
     * These extra keys must match the ones read back in onCreate.
     */
    public static void startOtpActivity(Activity activity, String countryCode, String phone) {
        Intent intent = new Intent(activity, OtpActivity.class);
        intent.putExtra("phoneNumber", phone);
        intent.putExtra("dial_code", countryCode);
        UiUtils.startActivityWithTransition(intent, activity);
    }

    public void registerSmsReceiver() {
        // A fresh receiver is made on every resume because onPause clears the old one.
        smsReceiver = new SmsReceiver(presenter);

        smsRetrieverClient = SmsRetriever.getClient(this);

        // Register the SmsReceiver to listen for SMS codes
        IntentFilter smsFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The receiver is registered before the retriever starts, so it exists when the broadcast
        // arrives.
        registerReceiver(smsReceiver, smsFilter);

        // Start Smsretriever for otp
        startSmsRetriever();
    }

    /**
     * Request code 103 ties this method to the permission request below, so EasyPermissions runs
     * it again once CALL_PHONE is granted, and it then takes the first branch.
     */
    @AfterPermissionGranted(103)
    @SuppressLint("MissingPermission")
    @Override
    public void callNumberWithPermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
            PreferenceStore preferenceStore = AppController.getInstance().getPreferenceStore();
            Intent intent = new Intent(Intent.ACTION_CALL);
            // The number is read from the preference store under "customer_support" each time a
            // call is placed.
            intent.setData(Uri.parse("tel:" + preferenceStore.getString("customer_support")));
            startActivity(intent);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.pm_call), 103, Manifest.permission.CALL_PHONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setSlideTransition(getWindow(), this);
        setContentView(R.layout.act_container);
        OtpFragment fragment = OtpFragment.newInstance();
        Intent intent = getIntent();
        // The presenter constructor calls setPresenter on the fragment, so the fragment must be
        // created first; this activity itself serves as the call callback.
        presenter = new OtpPresenterImpl(
                new OtpApiImpl(),
                fragment,
                intent.getStringExtra("dial_code"),
                intent.getStringExtra("phoneNumber"),
                this
        );
        UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
        AppController.getInstance().getAnalytics().trackScreen(AnalyticsConstants.EventCategory.otpScreen);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TransitionUtils.clearRunningTransitions(this);
        // onPause normally has already unregistered and cleared the receiver, so this branch runs
        // only if it did not.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with registering in onResume, so SMS broadcasts are handled
        // only while the screen is in front.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call callNumberWithPermission again through
        // @AfterPermissionGranted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onResume() {
        super.onResume();
        registerSmsReceiver();
    }

    /**
     * BroadcastReceiver to wait for SMS messages that may carry an OTP code.
     */
    private static class SmsReceiver extends BroadcastReceiver {

        private SmsCodeListener<String> listener;

        public SmsReceiver(OtpPresenter presenter) {

        }

        /**
         * Set the listener for this broadcast receiver that will receive callbacks
         *
         * @param listener The listener to receive a callback
         */
        public void setListener(SmsCodeListener<String> listener) {
            this.listener = listener;
        }

        /**
         * If the conditions are satisfied we use the message for otp code
         *
         * @param context The context
         * @param intent  The intent containing the OTP message
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for any other action are ignored.
            if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                return;
            }

            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            // A missing status is treated as a timeout, which, like any code other than success,
            // falls through the switch without action.
            int statusCode = status != null ? status.getStatusCode() : CommonStatusCodes.TIMEOUT;
            switch (statusCode) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                    // Until the success callback in startSmsRetriever sets the listener, the
                    // message is dropped here.
                    if (listener != null)
                        listener.onCodeReceived(message);

                    break;
            }
        }
    }
}
