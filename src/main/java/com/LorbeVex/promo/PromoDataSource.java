package com.LorbeVex.promo;

import com.LorbeVex.login.model.data.LoginResponse;
import com.LorbeVex.promo.data.PromoListResponse;
import com.LorbeVex.utils.ApiCallback;

/**
 * This is the Data Source class of Promo
 */
public interface PromoDataSource {

    /**
     * Loads the promo list for the stored passenger.
     */
    void fetchPromoList(ApiCallback<PromoListResponse> callback);

    /**
     * Checks a code; isMenuCall is sent to the server as 1 or 0.
     */
    void verifyPromo(String promoCode, boolean isMenuCall, ApiCallback<LoginResponse> callback);
}
