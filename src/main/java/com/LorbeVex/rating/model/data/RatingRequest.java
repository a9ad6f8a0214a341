/*
 * Fields of a rating submission: the ratings, driver tags, comments and trip id.
 */
package com.LorbeVex.rating.model.data;

public class RatingRequest {
    public String ratings;
    public String driver_tags;
    public String comments;
    public String trip_id;
}
