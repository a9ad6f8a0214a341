/*
 * Nested shape of a nearby-places result: a string status and a list of Results, each with a name,
 * a vicinity and a Geometry whose Location carries lat and lng. PlaceRepositoryImpl hands it on
 * from DirectionsHelper.nearbyPlaces without changing it.
 */
package com.LorbeVex.placepicker.model.data;

import java.util.ArrayList;

public class NearbyPlaceResponse {

    public class Results{

        public String name;
        public String vicinity;
        public Geometry geometry;

        public String getName() {
            return name;
        }

        public String getVicinity() {
            return vicinity;
        }

        public Geometry getGeometry() {
            return geometry;
        }

        public class Geometry{

            public Location location;

            public Location getLocation() {
                return location;
            }

            public class Location{

                /**
                 * These are boxed Doubles, so lat or lng can be null, and unboxing a null into a
                 * double would throw NullPointerException.
                 */
                public Double lat;
                public Double lng;

                public Double getLat() {
                    return lat;
                }

                public Double getLng() {
                    return lng;
                }
            }
        }
    }

    /**
     * status is a String here, unlike the int status of the other response classes.
     */
    public String status;
    public ArrayList<Results> results;

    public String getStatus() {
        return status;
    }

}
