/*
 * Holds the parsed favourites reply, filled by JSON mapping onto matching field names: a list of
 * saved place entries plus a message and a status.
 */
package com.LorbeVex.favourites.model.data;

import java.util.ArrayList;

/**
 * Response class for Favourites List.
 */

public class FavouriteResponse {

    /**
     * List of favourite entries; it stays null if the reply has no detail field.
     */
    public ArrayList<Detail> detail;

    /**
     * message and status can only be read through the getters below.
     */
    private String message;
    private int status;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    /**
     * One saved favourite entry whose coordinates, place names and ids all arrive as strings and
     * are exposed through plain getters.
     */
    public class Detail {
        public String d_fav_latitude;
        public String d_fav_longtitute;
        public String d_favourite_place;
        public String fav_icon;
        public String fav_loction_type;
        public String p_fav_latitude;
        public String p_fav_longtitute;
        public String p_favourite_id;
        public String p_favourite_place;
        public String _id;

        public String getD_fav_latitude() {
            return d_fav_latitude;
        }

        public String getD_fav_longtitute() {
            return d_fav_longtitute;
        }

        public String getD_favourite_place() {
            return d_favourite_place;
        }

        public String getFav_icon() {
            return fav_icon;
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
}
