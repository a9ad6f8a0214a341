/*
 * Holds only the status and message of a reply; BookingService uses it for both cancelDriver and
 * updateLanguage.
 */
package com.LorbeVex.book.model.data;

public class CancelDriverResponse {
    public int status;
    public String message;
}
