/*
 * Request body for OTP checks and resends; user_type defaults to "P" and device_type to 1.
 */
package com.LorbeVex.otp.model.data;

public class OtpVerifyRequest {
    public String phone;
    public String country_code;
    public String user_type = "P";
    public String verification_code;
    public int device_type = 1;
}
