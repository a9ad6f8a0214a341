/*
 * Response envelope for the favourite-places call, made of an integer status, a message and a list
 * of Detail entries. Each entry holds an id plus p_ and d_ prefixed place names and coordinates.
 * PlaceRepositoryImpl passes an instance to onSuccess only after a successful HTTP reply with a
 * parsed body.
 */
package com.LorbeVex.placepicker.model.data;

import java.util.ArrayList;

public class FavouritePlaceResponse {

    /**
     * A non-static inner class, so each instance belongs to an enclosing FavouritePlaceResponse.
     * Coordinates are kept as strings here, unlike the Double pairs in RecentPlaceResponse.
     */
    public class Detail{
        public String  _id;
        public String  p_favourite_id;
        public String  p_favourite_place;
        public String  p_fav_latitude;
        public String  p_fav_longtitute;
        public String  fav_loction_type;
        public String  d_favourite_place;
        public String  d_fav_latitude;
        public String  d_fav_longtitute;

        public String getD_fav_latitude() {
            return d_fav_latitude;
        }

        public String getD_fav_longtitute() {
            return d_fav_longtitute;
        }

        public String getD_favourite_place() {
            return d_favourite_place;
        }

        public String getFav_loction_type() {
            return fav_loction_type;
        }

        public String getP_fav_latitude() {
            return p_fav_latitude;
        }

        public String getP_fav_longtitute() {
            return p_fav_longtitute;
        }

        public String getP_favourite_id() {
            return p_favourite_id;
        }

        public String getP_favourite_place() {
            return p_favourite_place;
        }

        public String get_id() {
            return _id;
        }
    }

    /**
     * status and message are private with getters only, so callers can read them but not change
     * them. detail is not initialised here, so it stays null unless it is filled in.
     */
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
