// Stand-in for the Google Maps SDK class of the same name: a polyline end drawn with a bitmap.
package com.google.android.gms.maps.model;

public final class CustomCap extends Cap {

    public CustomCap(BitmapDescriptor bitmapDescriptor) {
        super(bitmapDescriptor);
    }
}
