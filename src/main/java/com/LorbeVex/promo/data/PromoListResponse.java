/*
 * Holds a promo list reply: a message, a status and two lists of promo entries.
 */
package com.LorbeVex.promo.data;

import java.util.List;

public class PromoListResponse {
    public String message;
    public int status;
    public List<PromoDet> detail;
    public List<PromoDet> applied_promo_details;

    public static class PromoDet {
        public String expiry_date;
        public String promo_code;
        public String passenger_commission;
        public int expiry_status;
        public String promocode_description;
        public String promocode_title;

        /**
         * Marked transient, so serialization skips it; it starts false and is only set locally.
         */
        public transient boolean isApplied = false;
    }
}
