/*
 * Carries the registration fields sent to the registration endpoint; the shown repository sets
 * only the four public fields, and the rest stay as empty strings.
 */
package com.LorbeVex.register.model.data;

public class RegisterRequest {
    public String country_code;
    public String phone;
    public String firstname;
    public String email;
    String salutation = "";
    String lastname = "";
    String civilid = "";
    String creditcard_no = "";
    String expdatemonth = "";
    String expdateyear = "";
    String creditcard_cvv = "";
    String cardholder_name = "";
    String civilid_front = "";
    String civilid_back = "";
}
