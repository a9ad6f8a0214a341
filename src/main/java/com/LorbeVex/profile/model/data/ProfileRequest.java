/*
 * Request body for a profile edit, filled field by field by the updater and sent unchanged.
 */
package com.LorbeVex.profile.model.data;

public class ProfileRequest {

    public String passenger_id;
    public String firstname;
    public String lastname;
    public String phone;
    public String email;
    public  String password;
    public String salutation;
    public String profile_image;
}
