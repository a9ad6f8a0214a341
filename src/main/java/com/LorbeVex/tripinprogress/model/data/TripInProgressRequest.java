/*
 * Carries a single trip identifier for an in-progress trip lookup.
 */
package com.LorbeVex.tripinprogress.model.data;

public class TripInProgressRequest
{
    public String trip_id ;
}
