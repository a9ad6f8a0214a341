// Stand-in for the SMS Retriever client of Google Play services (see SmsRetriever).
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    /** Starts waiting for the app's SMS: done at once, as Play services answers when it starts listening. */
    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
