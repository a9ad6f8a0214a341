/*
 * Reply to an OTP check: a status code, a message and, on status 1, the user's profile details.
 */
package com.LorbeVex.otp.model.data;

public class OtpVerifyResponse {
    public String message;
    public int status;
    public Details details;


    /**
     * Of these fields, login_status is the only one OtpApiImpl does not save.
     */
    public static class Details {
        public String email;
        public String _id;
        public String phone;
        public String name;
        public String lastname;
        public String salutation;
        public String login_status;
    }
}
