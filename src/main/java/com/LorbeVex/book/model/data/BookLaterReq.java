/*
 * Holds private defaults (start 0, limit 10, device type 1, empty child id) and a public passenger
 * id.
 */
package com.LorbeVex.book.model.data;

public class BookLaterReq {
    private int start = 0;
    private int limit = 10;
    private String child_id = "";
    private int device_type = 1;
    public String passenger_id;
}
