package com.LorbeVex.book.model.data;

import com.google.gson.annotations.SerializedName;

/**
 * Passenger details sent with the later-bookings reply; BookingService caches them in preferences.
 * The flags are boxed Integers so that they are stored and read back as ints.
 */
public class PassengerDetail {
    private String name;
    private String profile_image;
    private String phone;
    private String email;
    private String lang;
    @SerializedName("promo_code")
    private String promoCode;
    @SerializedName("wallet_amount")
    private String walletAmount;
    @SerializedName("user_vip")
    private Integer vipUser;
    @SerializedName("wallet_block")
    private Integer walletBlock;
    @SerializedName("wallet_limit_exceeded")
    private Integer walletLimitExceeded;

    public String getName() {
        return name;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getLang() {
        return lang;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getWalletAmount() {
        return walletAmount;
    }

    public Integer getVipUser() {
        return vipUser;
    }

    public Integer getWalletBlock() {
        return walletBlock;
    }

    public Integer getWalletLimitExceeded() {
        return walletLimitExceeded;
    }
}
