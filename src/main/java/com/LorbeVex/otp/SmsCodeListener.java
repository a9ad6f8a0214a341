/*
 * Receives the full text of a retrieved SMS message as a string.
 */
package com.LorbeVex.otp;

public interface SmsCodeListener<T> {
    void onCodeReceived(String sms);
}
