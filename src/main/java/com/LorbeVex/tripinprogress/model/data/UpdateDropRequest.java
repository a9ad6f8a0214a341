/*
 * Sends a trip's new drop point, with coordinates as doubles; user type defaults to "P".
 */
package com.LorbeVex.tripinprogress.model.data;

public class UpdateDropRequest
{
    public double drop_latitude ;

    public String drop_location ;

    public double drop_longitude ;

    public int is_aiport ;

    public String trip_id ;

    public String user_type = "P" ;
}
