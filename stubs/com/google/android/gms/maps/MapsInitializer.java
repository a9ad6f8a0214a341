// Stand-in for the Google Maps SDK class of the same name: the stand-in map needs no Play services, so there is nothing to load.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.Log;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns 0 (ConnectionResult.SUCCESS): the stand-in map is always available. */
    public static int initialize(Context context) {
        Log.d("MapsInitializer", "stand-in map: nothing to initialize");
        return 0;
    }
}
