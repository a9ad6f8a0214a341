/*
 * Callbacks that BookActivity implements to refresh the profile header and return to the splash
 * screen.
 */
package com.LorbeVex.book;

public interface BookingListener {
    void refreshProfile();
    void navigateToSplash();
}
