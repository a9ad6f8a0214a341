/*
 * Holds a status, a message and a list of package-level Detail records read from the JSON key
 * "detail".
 */
package com.LorbeVex.book.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookLaterRes {

    public int status;
    public String message;

    @SerializedName("detail")
    public ArrayList<Detail> detail = null;

}
