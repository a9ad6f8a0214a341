/*
 * Holds a parsed place autocomplete reply, whose predictions each build a short location line from
 * their terms in getSub.
 */
package com.LorbeVex.utils.googleApi.model;

import java.util.List;

public class AutoCompleteResponse {

    public List<PlacePrediction> predictions;
    public String status;

    public static class PlacePrediction {
        public String place_id;
        public String description;
        private List<PlaceTerms> terms;

        public String getSub() {
            if (terms != null && terms.size() > 0) {
                StringBuilder sb = new StringBuilder();
                int size = terms.size();
                // Terms A, B, C give "B,C"; terms A, B give "B"; null or empty terms give "".
                if (size >= 3)
                    sb.append(terms.get(size - 2).value)
                            .append(",");

                sb.append(terms.get(size - 1).value);

                return sb.toString();
            }

            return "";
        }
    }

    public static class PlaceTerms {
        public String value;
    }

}
