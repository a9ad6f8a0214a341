/*
 * Defines string names for analytics in two nested groups: EventCategory holds one name per
 * screen, and ClickEvent holds names for taps, popups and language choices on those screens. No
 * code runs here; the values are plain strings, and AnalyticsTracker.logEvent takes an event
 * string and a category string of this kind.
 */
package com.LorbeVex.utils.analytics;

public class AnalyticsConstants {
    /**
     * One value per screen, each ending in _SCREEN; the fields are static but not final, so any
     * code can reassign one and every later reader sees the new string.
     */
    public static class EventCategory {
        public static String splashScreen = "SPLASH_SCREEN";
        public static String loginScreen = "LOGIN_SCREEN";
        public static String otpScreen = "OTP_SCREEN";
        public static String registerScreen = "REGISTER_SCREEN";
        public static String homeScreen = "HOME_SCREEN";
        public static String confirmScreen = "CONFIRM_SCREEN";
        public static String bannerScreen = "BANNER_SCREEN";
    }

    /**
     * Most values are the field name in upper snake case with the screen prefix first, so
     * homeCarInfoDoneAction is HOME_CAR_INFO_DONE_ACTION; confirmCalenderTryLaterAction differs,
     * writing TRYLATER as one word.
     */
    public static class ClickEvent {
        /**
         * Each value must stay unique across both groups, since two constants with the same string
         * would be logged as one event and could not be told apart.
         */
        public static String homeNextAction = "HOME_NEXT_ACTION";
        public static String homeCarAction = "HOME_CAR_ACTION";
        public static String homeCarInfoAction = "HOME_CAR_INFO_ACTION";
        public static String homeCarInfoDoneAction = "HOME_CAR_INFO_DONE_ACTION";
        public static String homeNotesAction = "HOME_NOTES_ACTION";
        public static String homeNotesSubmitAction = "HOME_NOTES_SUBMIT_ACTION";
        public static String homePaymentAction = "HOME_PAYMENT_ACTION";
        public static String homePaymentWalletAction = "HOME_PAYMENT_WALLET_ACTION";
        public static String homePaymentProceedAction = "HOME_PAYMENT_PROCEED_ACTION";
        public static String homeApplyCouponAction = "HOME_APPLY_COUPON_ACTION";
        public static String homeCalenderAction = "HOME_CALENDER_ACTION";
        public static String homeCalenderDoneAction = "HOME_CALENDER_DONE_ACTION";
        public static String homeCalenderCloseAction = "HOME_CALENDER_CLOSE_ACTION";
        public static String homeConfirmAction = "HOME_CONFIRM_ACTION";
        public static String homeSignPlateAction = "HOME_SIGN_PLATE_ACTION";
        public static String homeFlightNumberAction = "HOME_FLIGHT_NUMBER_ACTION";
        public static String homeBaggageAction = "HOME_BAGGAGE_ACTION";
        public static String homeUpcomingBookingsAction = "HOME_UPCOMING_BOOKINGS_ACTION";
        public static String homeUpcomingBookingsListAction = "HOME_UPCOMING_BOOKINGS_LIST_ACTION";
        /**
         * The values keep the CALENDER spelling of the field names, and changing any value changes
         * the name logged from then on, so the old and new strings are counted separately.
         */
        public static String confirmCarAction = "CONFIRM_CAR_ACTION";
        public static String confirmCalenderAction = "CONFIRM_CALENDER_ACTION";
        public static String confirmCalenderAltAction = "CONFIRM_CALENDER_ALT_ACTION";
        public static String confirmCalenderTryLaterAction = "CONFIRM_CALENDER_TRYLATER_ACTION";
        public static String confirmConfirmAction = "CONFIRM_CONFIRM_ACTION";
        public static String bannerCloseAction = "BANNER_CLOSE_ACTION";
        public static String bannerClickAction = "BANNER_CLICK_ACTION";
        /**
         * Values such as LANGUAGE, LANGUAGE_SELECTED and the VERSION_UPDATE ones have no _ACTION
         * suffix, so the suffix cannot be relied on to tell taps from other events.
         */
        public static String language = "LANGUAGE";
        public static String languageSelected = "LANGUAGE_SELECTED";
        public static String languageEnglishAction = "LANGUAGE_ENGLISH_ACTION";
        public static String languageArabicAction = "LANGUAGE_ARABIC_ACTION";
        public static String versionUpdatePopup = "VERSION_UPDATE_POPUP";
        public static String versionUpdateClick = "VERSION_UPDATE_CLICK";
        public static String versionUpdateClose = "VERSION_UPDATE_CLOSE";
        public static String loginCountryCodeAction = "LOGIN_COUNTRY_CODE_ACTION";
        public static String loginTermsAction = "LOGIN_TERMS_ACTION";
        public static String loginPrivacyAction = "LOGIN_PRIVACY_ACTION";
        public static String loginNextAction = "LOGIN_NEXT_ACTION";
        public static String otpEditNumberAction = "OTP_EDIT_NUMBER_ACTION";
        public static String otpResendCodeAction = "OTP_RESEND_CODE_ACTION";
        public static String otpCallCustomerAction = "OTP_CALL_CUSTOMER_ACTION";
        public static String otpNextAction = "OTP_NEXT_ACTION";
        public static String registerCompleteAction = "REGISTER_COMPLETE_ACTION";
        /**
         * These further home-screen values come after the login, OTP and register entries rather
         * than with the home group above, so search the whole class before adding a name that may
         * already exist.
         */
        public static String homeMenuAction = "HOME_MENU_ACTION";
        public static String homeCallCustomerAction = "HOME_CALL_CUSTOMER_ACTION";
        public static String homeSatelliteAction = "HOME_SATELLITE_ACTION";
        public static String homeCurrentLocationAction = "HOME_CURRENT_LOCATION_ACTION";
        public static String homeFavouriteAction = "HOME_FAVOURITE_ACTION";
        public static String homePickupAction = "HOME_PICKUP_ACTION";
        public static String homeDropAction = "HOME_DROP_ACTION";
        public static String homePickupStateAction = "HOME_PICKUP_STATE_ACTION";
        public static String homeDropStateAction = "HOME_DROP_STATE_ACTION";
        public static String homeDropSkipAction = "HOME_DROP_SKIP_ACTION";
    }
}
