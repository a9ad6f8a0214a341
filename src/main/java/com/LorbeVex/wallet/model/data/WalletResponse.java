/*
 * Holds the wallet-history reply. Gson's SerializedName annotations map the snake_case JSON keys
 * onto the camelCase fields, and getters expose them read-only. The one exception is currency,
 * which is public and filled in after parsing.
 */
package com.LorbeVex.wallet.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WalletResponse {

    int status;
    String message;
    @SerializedName("wallet_amount")
    double walletAmount;
    @SerializedName("wallet_amount_list")
    ArrayList<Integer> walletAmountList;
    @SerializedName("reward_points")
    int rewardPoints;
    /**
     * Transient, so Gson neither reads nor writes it; WalletRepositoryImpl.getWallet sets it from
     * the stored Currency preference once a successful reply is parsed.
     */
    public transient String currency;
    @SerializedName("last_wallet_update")
    String lastWalletUpdate;
    ArrayList<WalletHistory> detail;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public double getWalletAmount() {
        return walletAmount;
    }

    public ArrayList<Integer> getWalletAmountList() {
        return walletAmountList;
    }

    public int getRewardPoints() {
        return rewardPoints;
    }

    public ArrayList<WalletResponse.WalletHistory> getDetail() {
        return detail;
    }

    public String getLastWalletUpdate() {
        return lastWalletUpdate;
    }

    public static class WalletHistory {

        String created_by;
        int paid;
        String paid_status;
        String recharge_type;
        String created_date;
        /**
         * Boxed, with a 0.0 starting value, so a record that lacks this key yields 0.0 rather than
         * null; an explicit JSON null would still leave it null.
         */
        Double change_amount = 0.0;

        public String getCreated_by() {
            return created_by;
        }

        public int getPaid() {
            return paid;
        }

        public String getPaid_status() {
            return paid_status;
        }

        public String getRecharge_type() {
            return recharge_type;
        }

        public String getCreated_date() {
            return created_date;
        }

        public Double getChange_amount() {
            return change_amount;
        }
    }
}
