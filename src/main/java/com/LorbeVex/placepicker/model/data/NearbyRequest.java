/*
 * Request holding pickup latitude and longitude as nullable Double values.
 */
package com.LorbeVex.placepicker.model.data;

public class NearbyRequest {
    public Double pickLat;
    public Double pickLng;
}
