/*
 * Declares the passenger app's HTTP calls as a Retrofit interface. Retrofit builds the
 * implementation, and each method returns a Call that the caller must execute or enqueue to get
 * the converted response. Almost every backend operation is a POST to one shared relative path,
 * told apart only by the type query parameter written into that path. The request object goes out
 * as the body through the Retrofit instance's configured converter, and lang is appended as a
 * further query parameter. The @Url methods instead take a complete address that the caller
 * builds, for place and route lookups or raw page downloads.
 */
package com.LorbeVex.api;

import com.LorbeVex.book.model.data.AddFavouriteRequest;
import com.LorbeVex.book.model.data.BookRequestModel;
import com.LorbeVex.book.model.data.BookResponse;
import com.LorbeVex.book.model.data.CancelDriverResponse;
import com.LorbeVex.book.model.data.DriverUpdateRequest;
import com.LorbeVex.book.model.data.LanguageUpdateReq;
import com.LorbeVex.book.model.data.LaterRequestModel;
import com.LorbeVex.book.model.data.LaterResponse;
import com.LorbeVex.book.model.data.PaymentDeatailRequest;
import com.LorbeVex.book.model.data.PaymentDetailResponse;
import com.LorbeVex.cardDetail.model.data.CardDeleteRequest;
import com.LorbeVex.cardDetail.model.data.CardDeleteResponse;
import com.LorbeVex.cardDetail.model.data.CardDetailRequest;
import com.LorbeVex.cardDetail.model.data.CardDetailResponse;
import com.LorbeVex.cardListing.model.data.CardListingRequest;
import com.LorbeVex.cardListing.model.data.CardListingResponse;
import com.LorbeVex.fare.model.data.FareModelRequest;
import com.LorbeVex.fare.model.data.FareModelResponse;
import com.LorbeVex.favourites.model.data.FavouriteRequest;
import com.LorbeVex.favourites.model.data.FavouriteResponse;
import com.LorbeVex.login.model.data.LoginRequest;
import com.LorbeVex.login.model.data.LoginResponse;
import com.LorbeVex.mybookings.model.data.CancelTripRequest;
import com.LorbeVex.mybookings.model.data.CancelTripResponse;
import com.LorbeVex.mybookings.model.data.MyBookingRequest;
import com.LorbeVex.mybookings.model.data.MyBookingResponse;
import com.LorbeVex.notification.data.BannerUpdateRequest;
import com.LorbeVex.notification.data.NotificationLogReq;
import com.LorbeVex.notification.data.NotificationResponse;
import com.LorbeVex.otp.model.data.OtpVerifyRequest;
import com.LorbeVex.otp.model.data.OtpVerifyResponse;
import com.LorbeVex.paymenttype.model.data.FareUpdateRequest;
import com.LorbeVex.placepicker.model.data.FavouritePlaceRequest;
import com.LorbeVex.placepicker.model.data.FavouritePlaceResponse;
import com.LorbeVex.placepicker.model.data.NearbyPlaceResponse;
import com.LorbeVex.placesearch.model.data.AirportZoneRequest;
import com.LorbeVex.placesearch.model.data.AirportZoneResponse;
import com.LorbeVex.placesearch.model.data.FavouritePlaceSearchRequest;
import com.LorbeVex.placesearch.model.data.FavouritePlaceSearchResponse;
import com.LorbeVex.placesearch.model.data.RecentPlaceSearchRequest;
import com.LorbeVex.placesearch.model.data.RecentPlaceSearchResponse;
import com.LorbeVex.profile.model.data.ProfileRequest;
import com.LorbeVex.profile.model.data.ProfileResponse;
import com.LorbeVex.promo.data.PromoListRequest;
import com.LorbeVex.promo.data.PromoListResponse;
import com.LorbeVex.promo.data.VerifyPromoRequest;
import com.LorbeVex.rating.model.data.RatingRequest;
import com.LorbeVex.register.model.data.RegisterRequest;
import com.LorbeVex.splash.model.data.GetCoreResponse;
import com.LorbeVex.tripdetails.model.data.SendInvoiceRequest;
import com.LorbeVex.tripdetails.model.data.SendInvoiceResponse;
import com.LorbeVex.tripdetails.model.data.TripDetailRequest;
import com.LorbeVex.tripdetails.model.data.TripDetailResponse;
import com.LorbeVex.tripinprogress.model.data.TripInProgressRequest;
import com.LorbeVex.tripinprogress.model.data.TripInProgressResponse;
import com.LorbeVex.tripinprogress.model.data.UpdateDropRequest;
import com.LorbeVex.tripinprogress.model.data.UpdateDropResponse;
import com.LorbeVex.utils.googleApi.model.AutoCompleteResponse;
import com.LorbeVex.utils.googleApi.model.DirectionModel;
import com.LorbeVex.utils.googleApi.model.DistanceMatrixResponse;
import com.LorbeVex.utils.googleApi.model.PlaceDetailsResponse;
import com.LorbeVex.wallet.model.data.ConvertRewardReq;
import com.LorbeVex.wallet.model.data.WalletAddRequest;
import com.LorbeVex.wallet.model.data.WalletAddResponse;
import com.LorbeVex.wallet.model.data.WalletRequest;
import com.LorbeVex.wallet.model.data.WalletResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PassengerApi {

    /**
     * The three registration operations are numbered step1 to step3 in their type values. This
     * first step and resendOtp both come back as LoginResponse, while the OTP and completion steps
     * share OtpVerifyResponse.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=passenger_account_registration_step1")
    Call<LoginResponse> startRegistration(@Query("lang")String lang,@Body LoginRequest loginRequest);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=passenger_account_registration_step2")
    Call<OtpVerifyResponse> verifyRegistrationOtp(@Query("lang")String lang,@Body OtpVerifyRequest verifyRequest);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=passenger_account_registration_step3")
    Call<OtpVerifyResponse> completeRegistration(@Query("lang")String lang,@Body RegisterRequest registerRequest);

    /**
     * Reuses OtpVerifyRequest as its body, the same request class as the OTP verification step,
     * only under a different type value.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=resend_otp")
    Call<LoginResponse> resendOtp(@Query("lang")String lang,@Body OtpVerifyRequest resendRequest);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=check_airport_zone")
    Call<AirportZoneResponse> checkAirportZone(@Query("lang")String lang,@Body AirportZoneRequest airportZoneRequest);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=get_fare_info")
    Call<FareModelResponse> getFareInfo(@Query("lang")String lang,@Body FareModelRequest fareModelRequest);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=savebooking")
    Call<BookResponse> saveBooking(@Query("lang")String lang,@Body BookRequestModel requestModel);

    /**
     * The body comes before lang here, and in several methods below. Retrofit places each value by
     * its annotation, so argument order has no effect on the request that is sent.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=check_confirmed_status")
    Call<CancelDriverResponse> checkConfirmedStatus(@Body DriverUpdateRequest driverUpdateRequest,@Query("lang")String lang);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=cancel_trip")
    Call<CancelTripResponse> cancelTrip(@Query("lang")String lang,@Body CancelTripRequest cancelTripRequest);

    /**
     * getTripInProgress further down posts to this same get_trip_detail type but sends and parses
     * different model classes. A change to the server's reply for this type has to suit both
     * response classes.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=get_trip_detail")
    Call<TripDetailResponse> getTripDetail(@Query("lang")String lang,@Body TripDetailRequest detailRequest);



    /**
     * The card operations list, delete and view cards, each taking its own request class and
     * returning its own response class.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=get_card_list")
    Call<CardListingResponse> getCardList(@Query("lang")String lang,@Body CardListingRequest cardListingRequest);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=delete_card")
    Call<CardDeleteResponse> deleteCard(@Query("lang")String lang, @Body CardDeleteRequest cardDeleteRequest);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=view_card")
    Call<CardDetailResponse> viewCard(@Query("lang")String lang, @Body CardDetailRequest cardDetailRequest);

    /**
     * In-progress, completed and upcoming trip lists all send a MyBookingRequest and parse into
     * MyBookingResponse, differing only in their type value.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=passenger_inprogress_list")
    Call<MyBookingResponse> getInProgressList(@Query("lang")String lang,@Body MyBookingRequest bookingRequest);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=passenger_completed_list")
    Call<MyBookingResponse> getCompletedList(@Query("lang")String lang,@Body MyBookingRequest bookingRequest);

    /**
     * The notification list is requested with a VerifyPromoRequest body, the same class that
     * addPromoCode sends.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=get_passenger_notifications")
    Call<NotificationResponse> getNotifications(@Query("lang")String lang,@Body VerifyPromoRequest verifyPromoRequest);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=added_promocode_list")
    Call<PromoListResponse> getPromoList(@Query("lang")String lang,@Body PromoListRequest promoListRequest);

    /**
     * Adding a promo code parses its reply as LoginResponse, the same class used by registration
     * step1, resendOtp and redeemRewards.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=add_promocode")
    Call<LoginResponse> addPromoCode(@Query("lang")String lang,@Body VerifyPromoRequest verifyPromoRequest);

    /**
     * The wallet top-up reply class WalletAddResponse is also what updateTripFare returns.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=wallet_add_money")
    Call<WalletAddResponse> addWalletMoney(@Body WalletAddRequest walletAddRequest,@Query("lang")String lang);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=passenger_wallet_history")
    Call<WalletResponse> getWalletHistory(@Body WalletRequest walletRequest,@Query("lang")String lang);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=edit_passenger_profile")
    Call<ProfileResponse> editProfile(@Body ProfileRequest profileRequest,@Query("lang")String lang);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=passenger_upcoming_list")
    Call<MyBookingResponse> getUpcomingList(@Query("lang")String lang, @Body MyBookingRequest myBookingRequest);

    /**
     * Add, edit and delete favourite all send an AddFavouriteRequest and expect a
     * CancelDriverResponse. Only the type value decides which of the three the server performs.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=add_favourite")
    Call<CancelDriverResponse> addFavourite(@Query("lang")String lang, @Body AddFavouriteRequest addFavouriteRequest);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=edit_favourite")
    Call<CancelDriverResponse> editFavourite(@Query("lang")String lang, @Body AddFavouriteRequest addFavouriteRequest);
    /**
     * Three methods post to get_favourite_list: this one, getFavouriteList and
     * getFavouritePlaceSearchList. Each uses a different request and response class, so the same
     * server reply is converted into whichever class the caller picked.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=get_favourite_list")
    Call<FavouritePlaceResponse> getFavouritePlaces(@Query("lang")String lang,@Body FavouritePlaceRequest request);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=get_favourite_list")
    Call<FavouriteResponse> getFavouriteList(@Query("lang")String lang,@Body FavouriteRequest favouriteRequest);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=update_ratings_comments")
    Call<CancelDriverResponse> updateRatingComments(@Body RatingRequest ratingRequest,@Query("lang")String lang);

    /**
     * Changes the drop location of a trip, taking an UpdateDropRequest and returning an
     * UpdateDropResponse.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=passenger_update_drop_location")
    Call<UpdateDropResponse> updateDropLocation(@Query("lang")String lang,@Body UpdateDropRequest updateDropRequest);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=passenger_later_bookings")
    Call<LaterResponse> getLaterBookings(@Body LaterRequestModel laterRequest,@Query("lang")String lang);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=get_trip_detail")
    Call<TripInProgressResponse> getTripInProgress(@Query("lang")String lang,@Body TripInProgressRequest tripInProgressRequest);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=delete_favourite")
    Call<CancelDriverResponse> deleteFavourite(@Query("lang")String lang,@Body AddFavouriteRequest addFavouriteRequest);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=get_favourite_list")
    Call<FavouritePlaceSearchResponse> getFavouritePlaceSearchList(@Query("lang")String lang,@Body FavouritePlaceSearchRequest favouritePlaceSearchRequest);

    /**
     * Recent places have their own type value, separate from the favourites list used by the place
     * search screens.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=get_recent_places")
    Call<RecentPlaceSearchResponse> getRecentPlaces(@Query("lang")String lang,@Body RecentPlaceSearchRequest recentPlaceSearchRequest);


    @GET
    Call<NearbyPlaceResponse> getNearbyPlaces(@Url String url);

    @GET
    Call<AutoCompleteResponse> autoComplete(@Url String url);
    @GET
    Call<PlaceDetailsResponse> getPlaceDetails(@Url String url);
    @GET
    Call<DirectionModel> getDirections(@Url String url);
    @GET
    Call<DistanceMatrixResponse> getDistanceMatrix(@Url String url);
    /**
     * Carries no body. Both pagename and lang are sent as query parameters, appended after the
     * fixed type and device_type values. The reply is returned as a raw ResponseBody, so the
     * caller reads and closes it without a converter.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=dynamic_page&device_type=1")
    Call<ResponseBody> getDynamicPage(@Query("lang")String lang ,@Query("pagename") String pagename);

    @GET
    Call<ResponseBody> downloadPage(@Url String url);
    /**
     * Sends a FareUpdateRequest and reads the reply as WalletAddResponse.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=tripfare_update")
    Call<WalletAddResponse> updateTripFare(@Body FareUpdateRequest fareUpdateRequest, @Query("lang")String lang);

    /**
     * This is the only backend call declared as GET with the shared path. Its only added parameter
     * is lang, so it needs no request object.
     */
    @GET("/passengerapi_v1/index/YOUR_API_KEY/?type=getcoreconfig")
    Call<GetCoreResponse> getCoreConfig(@Query("lang")String lang);

    /**
     * The new language travels in LanguageUpdateReq, while lang still sets the language of the
     * reply, as on every other backend call.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=update_language")
    Call<CancelDriverResponse> updateLanguage(@Query("lang")String lang,@Body LanguageUpdateReq req);

    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=email_invoice")
    Call<SendInvoiceResponse> emailInvoice(@Query("lang")String lang,@Body SendInvoiceRequest invoiceRequest);


    /**
     * The id argument is sent as the latest query parameter, next to lang and the banner body. The
     * reply stays an unparsed ResponseBody that the caller must close.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=update_notifications")
    Call<ResponseBody> updateNotifications(@Query("lang")String lang,@Query("latest") String id,@Body BannerUpdateRequest updateRequest);
    /**
     * Writes notification log entries from a NotificationLogReq and reads the reply as
     * CancelDriverResponse.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=update_notify_logs")
    Call<CancelDriverResponse> updateNotifyLogs(@Query("lang")String lang, @Body NotificationLogReq notificationLogReq);

    /**
     * Converts rewards through a ConvertRewardReq and, like addPromoCode, reads the reply as
     * LoginResponse.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=redeem_rewards")
    Call<LoginResponse> redeemRewards(@Query("lang")String lang,@Body ConvertRewardReq convertRewardReq);

    /**
     * Fetches wallet cards as a PaymentDetailResponse. This is separate from get_card_list above,
     * which uses CardListingRequest and CardListingResponse.
     */
    @POST("/passengerapi_v1/index/YOUR_API_KEY/?type=wallet_card_list")
    Call<PaymentDetailResponse> getWalletCardList(@Query("lang")String lang,@Body PaymentDeatailRequest paymentDeatailRequest);



}
