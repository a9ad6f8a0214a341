/*
 * Holds a cancellation reply's status code and message, exposed only through getters.
 */
package com.LorbeVex.tripinprogress.model.data;

public class TripCancelResponse
{

    private int status ;

    private String message ;


    public String getMessage()
    {
        return message ;
    }

    public int getStatus()
    {
        return status ;
    }

}
