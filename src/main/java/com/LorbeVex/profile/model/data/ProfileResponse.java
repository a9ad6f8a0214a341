/*
 * Reply to a profile edit, read through getters only; its message, status and image come from the
 * response body.
 */
package com.LorbeVex.profile.model.data;

public class ProfileResponse {

    private String message;
    private int status;
    private String profile_image;


    public String getMessage() {
        return message;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public int getStatus() {
        return status;
    }
}
