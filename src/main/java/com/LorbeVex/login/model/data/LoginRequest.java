/*
 * Request body for login: country code, phone, device token and id, and type.
 */
package com.LorbeVex.login.model.data;

public class LoginRequest {
    public String country_code;
    public String phone;
    public String devicetoken;
    public String deviceid;
    public int device_type = 1;
}
