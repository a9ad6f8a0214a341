/*
 * Response envelope for recent places: an integer status, a message and a list of Detail entries,
 * each with a log id, a loc string and Double lat and lng. status and message are private and can
 * only be read through their getters.
 */
package com.LorbeVex.placepicker.model.data;

import java.util.ArrayList;

public class RecentPlaceResponse {

    public class Detail {
        public String log_id;
        public String loc;
        public Double lat;
        public Double lng;

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }

        public String getLoc() {
            return loc;
        }

        public String getLog_id() {
            return log_id;
        }
    }

    private int status;
    private String message;
    public ArrayList<Detail> detail;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
