/*
 * Lets the presenter ask its host to place the support call.
 */
package com.LorbeVex.otp;

public interface CallPermissionCallback {
    void callNumberWithPermission();
}
