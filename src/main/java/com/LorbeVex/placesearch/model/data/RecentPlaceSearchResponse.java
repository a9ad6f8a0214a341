/*
 * Recent-places lookup result: message and status behind getters and a list of entries, each with
 * a log id, location text and coordinates.
 */
package com.LorbeVex.placesearch.model.data;

import java.util.ArrayList;

public class RecentPlaceSearchResponse {
    private String message;
    private int status;
    public ArrayList<Detail> detail;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public class Detail {
        public String log_id;
        public String loc;
        /**
         * Boxed Double, so getLat and getLng can return null; unboxing that into a double throws
         * NullPointerException.
         */
        public Double lat;
        public Double lng;


        public String getLog_id() {
            return log_id;
        }

        public String getLoc() {
            return loc;
        }

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }
    }
}
