/*
 * Request body for redeeming reward points; convertReward overwrites passenger_id before sending.
 */
package com.LorbeVex.wallet.model.data;

public class ConvertRewardReq {
    public int redeem_points;
    public String passenger_id;
}
