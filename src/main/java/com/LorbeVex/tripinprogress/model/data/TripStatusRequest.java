/*
 * Status query naming passenger and trip; request type starts as "0".
 */
package com.LorbeVex.tripinprogress.model.data;

public class TripStatusRequest {

    public String passenger_id ;

    public String trip_id ;

    public String request_type = "0" ;

    int device_type = 1 ;

}
