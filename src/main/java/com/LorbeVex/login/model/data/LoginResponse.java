/*
 * Login reply that exposes a server message and a numeric status code.
 */
package com.LorbeVex.login.model.data;

public class LoginResponse {
    private String message;
    private int status;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
