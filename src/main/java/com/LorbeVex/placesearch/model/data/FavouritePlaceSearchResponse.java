/*
 * Response for the favourite-places lookup: a message and status exposed only through getters, and
 * a list of Detail entries, each describing one saved favourite with two place names, a location
 * type and two coordinate pairs.
 */
package com.LorbeVex.placesearch.model.data;

import java.util.ArrayList;

public class FavouritePlaceSearchResponse {
    private String message;
    private int status;
    public ArrayList<Detail> detail;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Every coordinate here is a String rather than a number, so callers must parse it before use;
     * unlike the recent-places response, no numeric typing is applied in this class.
     */
    public class Detail {
        public String _id;
        public String p_favourite_id;
        public String p_favourite_place;
        public String d_favourite_place;
        public String fav_loction_type;

        public String getD_fav_latitude() {
            return d_fav_latitude;
        }

        public String getD_fav_longtitute() {
            return d_fav_longtitute;
        }

        public String d_fav_latitude;
        public String d_fav_longtitute;
        public String p_fav_latitude;
        public String p_fav_longtitute;

        public String getFav_loction_type() {
            return fav_loction_type;
        }

        public String get_id() {
            return _id;
        }

        public String getP_favourite_id() {
            return p_favourite_id;
        }

        public String getP_favourite_place() {
            return p_favourite_place;
        }

        public String getD_favourite_place() {
            return d_favourite_place;
        }

        public String getP_fav_latitude() {
            return p_fav_latitude;
        }

        public String getP_fav_longtitute() {
            return p_fav_longtitute;
        }
    }
}
