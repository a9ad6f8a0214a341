/*
 * Carries a passenger id and the language code to store for that passenger.
 */
package com.LorbeVex.book.model.data;

public class LanguageUpdateReq {
    public String passenger_id;
    public String lang;

}
