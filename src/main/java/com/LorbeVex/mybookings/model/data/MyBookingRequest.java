/*
 * Paging body for booking lists; device_type starts at 1, which the service also sets.
 */
package com.LorbeVex.mybookings.model.data;

public class MyBookingRequest {

    public String passenger_id;
    public String child_id;
    public int start;
    public int limit;
    public int device_type =1;
}
