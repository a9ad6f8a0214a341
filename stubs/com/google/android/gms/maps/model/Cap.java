// Stand-in for the Google Maps SDK class of the same name: how the end of a polyline is drawn.
package com.google.android.gms.maps.model;

public class Cap {

    final BitmapDescriptor bitmapDescriptor;

    Cap(BitmapDescriptor bitmapDescriptor) {
        this.bitmapDescriptor = bitmapDescriptor;
    }
}
