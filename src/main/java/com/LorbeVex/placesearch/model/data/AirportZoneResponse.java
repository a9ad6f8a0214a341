/*
 * Result of the airport zone check: a message and status readable only through getters, plus two
 * nested objects that each carry a pickup and a drop string.
 */
package com.LorbeVex.placesearch.model.data;

public class AirportZoneResponse {
    private String message;
    private int status;
    public Detail detail;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public ZoneDetails zone_details;

    /**
     * Non-static inner class, so an instance needs an enclosing AirportZoneResponse.
     */
    public class Detail {
        public String pickup;
        public String drop;

        public String getPickup() {
            return pickup;
        }

        public String getDrop() {
            return drop;
        }
    }

    public class ZoneDetails {
        public String pickup;
        public String drop;

        public String getPickup() {
            return pickup;
        }

        public String getDrop() {
            return drop;
        }
    }
}
