// Stand-in for the SMS Retriever API of Google Play services, which cannot run here (no Play services):
// the retriever starts at once; an SMS arriving is the host's part, broadcast with SMS_RETRIEVED_ACTION.
package com.google.android.gms.auth.api.phone;

import android.app.Activity;

public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Activity activity) {
        return new SmsRetrieverClient();
    }
}
