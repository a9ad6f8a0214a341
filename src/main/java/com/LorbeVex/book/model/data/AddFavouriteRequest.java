/*
 * Carries a passenger's favourite place, its coordinates as doubles and its type, plus
 * package-private string extras that default to empty.
 */
package com.LorbeVex.book.model.data;

public class AddFavouriteRequest {
    public String passenger_id;
    public String p_favourite_id;
    public String p_favourite_place;
    public double p_fav_latitude;
    public double p_fav_longtitute;
    public String p_fav_locationtype;
    public String fav_icon = "";


    String d_favourite_place = "";
    String d_fav_latitude = "";
    String d_fav_longtitute = "";
    String fav_comments = "";
    String notes="";

}
