/*
 * Shows a full-screen sheet for confirming a car booking. It has a horizontal strip of car models,
 * a detail panel for the selected model, a coupon and notes area, and a schedule button that opens
 * a bottom date/time picker dialog. The caller must call initArguments, and normally
 * setDurationAndDistance, before the view is created; without a presenter the sheet closes itself.
 * Tapping a model updates the selected id, zone fare and fare amount, then rebinds the strip, and
 * the selected row's bind refills the detail panel. Picker choices are written to the presenter as
 * a new TimeStateData and copied into every model's pickup time. Confirm works out the surge value
 * for the selected model and hands everything to the presenter's requestBooking.
 */
package com.LorbeVex.widgets;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.book.BookPresenter;
import com.LorbeVex.book.model.data.ConfirmCarModel;
import com.LorbeVex.book.model.data.NearestDriverListResponse;
import com.LorbeVex.book.model.data.TimeStateData;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.utils.analytics.AnalyticsConstants;
import com.LorbeVex.utils.analytics.AnalyticsTracker;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Handles taps on the confirm card, the back arrow and the schedule icon; the car rows use the
 * adapter's own listener.
 */
public class BookingConfirmDialog extends androidx.appcompat.app.AppCompatDialogFragment implements View.OnClickListener {
		private RecyclerView carRecyclerView;
		private FontTextView timeText;
		private FontTextView modelNameText, modelDetailText, baggageText, passengerCountText, tripTypeText, durationText;
		private FontTextView pickUpLocationText, dropLocationText;
		private AppCompatImageView carImageView;

		private AppCompatImageView scheduleImageView;
		private CardView confirmButton;

		private BookPresenter mBookController;
		/**
		 * modelAvailable tracks the availability of the last bound or tapped model and decides
		 * both the confirm path and the picker's cancel label. When mFareMode is true, fareAmount
		 * follows the selected model's amount.
		 */
		private boolean modelAvailable, mFareMode;
		/**
		 * fareAmount stays empty unless fare mode is on. distance stays null until
		 * setDurationAndDistance runs, and that null is what requestBooking receives.
		 */
		private String fareAmount = "", mCouponCode = "", distance, mNotes = "";
		/**
		 * Trip duration in whole minutes, rounded in setDurationAndDistance.
		 */
		private long duration;
		private int selectedIndex;
		/**
		 * Booking type as used across this class: 1 is an immediate trip, 2 a later trip, 4 an
		 * airport trip. Both the picker Done and Cancel handlers rewrite it.
		 */
		private int selectedType;
		/**
		 * airportType starts at 1 and is overwritten by each bound selected model's airport_type,
		 * then copied into the time state on Done.
		 */
		private int mSelectedModelId, airportType = 1;
		private ArrayList<ConfirmCarModel> mModels;

		/**
		 * US locale keeps month names and the AM/PM marker in English whatever the device language
		 * is.
		 */
		private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm aaa", Locale.US);
		/**
		 * A single Date reused for display; bindModelDetails resets it to the selected model's
		 * pickup millis on every bind.
		 */
		private final Date pickUpDate = new Date();
		private String pickUpLaterTime;
		private String strCarName = "";
		private ConfirmCarModel.ZoneFareModel mZoneFareModel = new ConfirmCarModel.ZoneFareModel();
		private String strSurge = "";

		/**
		 * Sets no bundle arguments, so all state arrives through initArguments and is lost if the
		 * system recreates the fragment.
		 */
		public static BookingConfirmDialog newInstance() {
				return new BookingConfirmDialog();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				return inflater.inflate(R.layout.dia_booking_confirm_trip, container, false);
		}

  @Override
  public void onClick(View v) {
      switch (v.getId()) {
          case R.id.cv_ok:
              // If the presenter reports shouldUseWallet, the tap ends here with no booking and no
              // analytics event.
              if (mBookController.shouldUseWallet()) return;
              analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.confirmConfirmAction, AnalyticsConstants.EventCategory.confirmScreen);
              if (AppController.isNetworkConnected(getActivity())) {
                  // An immediate trip on model id 2, or on an unavailable model, opens the
                  // schedule dialog with a stored message instead of booking.
                  if ((selectedType == 1) && mSelectedModelId == 2) {
                      showBookLaterDialog(false, mBookController.getStoredString("luxury_model_msg"));
                  } else if (selectedType == 1 && !modelAvailable) {
                      showBookLaterDialog(false, mBookController.getStoredString("drivers_unavailable_msg"));
                  } else {
                      // The button is disabled and greyed out, then re-enabled with its own colour
                      // after 3 seconds to absorb repeated taps. The null check covers the case
                      // where the view has gone by then.
                      final android.content.res.ColorStateList confirmColor = confirmButton.getCardBackgroundColor();
                      confirmButton.setEnabled(false);
                      confirmButton.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.ad));
                      // Surge is looked up only for the selected model, and the loop stops at the
                      // first match. Airport trips never send a surge value, and no surge found
                      // below sends none.
                      strSurge = "";
                      if (selectedType != 4) {
                          for (int i = 0; i < mModels.size(); i++) {
                              if (mModels.get(i).modelId == mSelectedModelId) {
                                  if (mModels.get(i).surgePricingInfo != null) {
                                      switch (selectedType) {
                                          case 1:
                                              strSurge = mModels.get(i).surgePricingInfo.fare;
                                              break;
                                          case 2:
                                              // A later trip carries the book-later surge only
                                              // while its time interval is active. Otherwise
                                              // strSurge stays empty.
                                              if (mBookController.isBookLaterWithin(mModels.get(i).surgePricingInfo.bookLaterTimeInterval)) {
                                                  strSurge = mModels.get(i).surgePricingInfo.bookLaterFare;
                                              }
                                              break;
                                          default:
                                              strSurge = "";
                                              break;
                                      }
                                  }
                                  break;
                              }
                          }
                      } else {
                          strSurge = "";
                      }
                      // Duration is sent as minutes in string form and distance as the formatted
                      // kilometre string. The zone fare is the one copied from the selected model.
                      mBookController.requestBooking(mSelectedModelId,
                              mCouponCode, String.valueOf(duration), distance, mFareMode, fareAmount, true, strSurge, mZoneFareModel);
                      new Handler().postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              if (confirmButton != null) {
                                  confirmButton.setEnabled(true);
                                  confirmButton.setCardBackgroundColor(confirmColor);
                              }
                          }
                      }, 3000);
                  }
              } else {
                  NetWorkErrorActivity.launch(getActivity());
              }
              break;
          case R.id.iv_back:
              dismiss();
              break;
          case R.id.imgVShedule:
              analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.confirmCalenderAction, AnalyticsConstants.EventCategory.confirmScreen);
              // The picker opens in airport mode only when the current booking is already an
              // airport trip; otherwise it opens in later-trip mode.
              boolean isLater = selectedType == 4;
              showBookLaterDialog(isLater, "");
              break;
      }
  }

  /**
   * Method to set fragment arguments
   *
   * @param notes          short description of trip
   * @param mModels         Models list to be listed on confirm page
   * @param bookController controller
   * @param couponCode     Coupon code
   * @param fareMode       whether the selected model's amount is used as the fare
   */
  public void initArguments(String notes, ArrayList<ConfirmCarModel> mModels, int selectedIndex, int bookingType, BookPresenter bookController,
                            String couponCode, boolean fareMode) {
      // The loop only stops at the entry whose index equals selectedIndex. An index outside the
      // list selects nothing, leaving mSelectedModelId at 0 and fareAmount empty. Availability is
      // not set here; it comes from bindModelDetails when the selected row is bound.
      this.mModels = mModels;
      mNotes = notes;
      for (int i = 0; i < this.mModels.size(); i++) {
          if (i == selectedIndex) {
              selectModel(this.mModels.get(i));
              if (fareMode)
                  fareAmount = this.mModels.get(i).amount;
              break;
          }
      }
      this.selectedIndex = selectedIndex;
      mBookController = bookController;
      this.mFareMode = fareMode;
      mCouponCode = couponCode;
      selectedType = bookingType;
  }

		@Override
		public void onStart() {
				super.onStart();
				Dialog dialog = getDialog();
				if (dialog != null) {
						// FILL_PARENT has the same value as MATCH_PARENT, so the dialog window
						// spans the whole screen in both directions.
						int width = ViewGroup.LayoutParams.FILL_PARENT;
						int height = ViewGroup.LayoutParams.FILL_PARENT;
						dialog.getWindow().setLayout(width, height);
				}
		}

  public void setDurationAndDistance(long durationInSeconds, int distanseInMeter) {
      // Seconds become rounded minutes, for example 150 s gives 2.5 and rounds to 3. Meters become
      // kilometres before formatting, so 2500 m passes 2.5 to AppUtils.formatDouble.
      duration = Math.round(((double) durationInSeconds) / 60);

      distance = AppUtils.formatDouble(((double) distanseInMeter) / 1000);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Recreated by the system without initArguments, the sheet has no models or presenter to
      // show, so it closes.
      if (mBookController == null) {
          // State loss is allowed because this can run during restoration, after saved state would
          // normally block a commit.
          dismissAllowingStateLoss();
          return;
      }
      carRecyclerView = (RecyclerView) view.findViewById(R.id.rv_list_car_model);
      LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
      carRecyclerView.setLayoutManager(llm);
      // At most three rows share the screen width; with two models, each row is half the width.
      CarModelAdapter carModelAdapter = new CarModelAdapter(mModels, getContext(), 3);
      carRecyclerView.setAdapter(carModelAdapter);
      // After a 1.6 second delay, scrolls the strip so the preselected model is in view. The
      // layout manager check keeps the delayed call from failing if it has been removed.
      carRecyclerView.postDelayed(new Runnable() {
          @Override
          public void run() {
              if (carRecyclerView.getLayoutManager() != null)
                  carRecyclerView.getLayoutManager().scrollToPosition(selectedIndex);
          }
      }, 1600);
      timeText = (FontTextView) view.findViewById(R.id.tv_time);
      carImageView = (AppCompatImageView) view.findViewById(R.id.iv_model_img);
      modelNameText = (FontTextView) view.findViewById(R.id.tv_modelName);
      modelDetailText = (FontTextView) view.findViewById(R.id.tv_modelDetail);
      baggageText = (FontTextView) view.findViewById(R.id.tv_Baggage);
      durationText = (FontTextView) view.findViewById(R.id.tv_duration);
      pickUpLocationText = (FontTextView) view.findViewById(R.id.tv_pickup_location);
      dropLocationText = (FontTextView) view.findViewById(R.id.tv_drop_location);
      passengerCountText = (FontTextView) view.findViewById(R.id.tv_passenger_count);
      tripTypeText = (FontTextView) view.findViewById(R.id.tv_trip_type);
      scheduleImageView = (AppCompatImageView) view.findViewById(R.id.imgVShedule);
      final TimeStateData data = mBookController.getTimeState();
      if (mBookController.getLatLngAt(2) == null && data.getSelectedType() != 3 && data.getSelectedType() != 4 && !mFareMode
              && mBookController.getIntAt(3) != 1) {
          mBookController.getIntAt(3);
      }
      confirmButton = (CardView) view.findViewById(R.id.cv_ok);
      FontTextView tvNotes = (FontTextView) view.findViewById(R.id.tv_notes);
      // An empty note is shown as "N/A".
      tvNotes.setText(TextUtils.isEmpty(mNotes) ? "N/A" : mNotes);
      FontTextView tvCoupon = (FontTextView) view.findViewById(R.id.tv_coupon);
      tvCoupon.setText(mCouponCode);
      // A supplied coupon is locked against editing. Without one, every edit is copied into
      // mCouponCode, so confirm sends whatever the field holds at that moment.
      if (!TextUtils.isEmpty(mCouponCode)) {
          tvCoupon.setFocusable(false);
          tvCoupon.setFocusableInTouchMode(false);
          tvCoupon.setEnabled(false);
          tvCoupon.setInputType(InputType.TYPE_NULL);
      } else {
          tvCoupon.addTextChangedListener(new TextWatcher() {
              @Override
              public void beforeTextChanged(CharSequence s, int start, int count, int after) {
              }

              @Override
              public void onTextChanged(CharSequence s, int start, int before, int count) {
                  mCouponCode = s.toString();
              }

              @Override
              public void afterTextChanged(Editable s) {
              }
          });
      }
      confirmButton.setOnClickListener(this);
      view.findViewById(R.id.iv_back).setOnClickListener(this);
      scheduleImageView.setOnClickListener(this);
  }

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
		  analyticsTracker.trackScreen(AnalyticsConstants.EventCategory.confirmScreen);
				Dialog dialog = super.onCreateDialog(savedInstanceState);
				// The no-title feature must be requested before the dialog gets its content, which
				// the fragment adds later from onCreateView.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				return dialog;
		}

  class CarModelAdapter extends RecyclerView.Adapter<CarModelAdapter.CarModelViewHolder> implements View.OnClickListener {
      private final LayoutInflater inflater;
      private final ArrayList<ConfirmCarModel> models;
      private final int minimumOfCount;
      /**
       * Uses the full display width from system resources, not the parent's width.
       */
      private final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

      CarModelAdapter(ArrayList<ConfirmCarModel> models, Context context, int minimumOfCount) {
          this.models = models;
          this.inflater = LayoutInflater.from(context);
          // Capped by the list size. With an empty list this is 0, but no row is then created, so
          // onCreateViewHolder never divides by it.
          this.minimumOfCount = Math.min(models.size(), minimumOfCount);
      }

      @Override
      public void onClick(View view) {
          analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.confirmCarAction, AnalyticsConstants.EventCategory.confirmScreen);
          // The position comes from the tag set in onBindViewHolder, so it matches the row's bound
          // index.
          int index = (Integer) view.getTag();
          ConfirmCarModel model = models.get(index);
          modelAvailable = model.isModelAvailable;
          selectModel(model);
          if (selectedType == 1) {
              if (mFareMode)
                  fareAmount = model.amount;
              // Rebinding moves the blue highlight and lets the newly selected row refill the
              // detail panel through bindModelDetails.
              notifyDataSetChanged();
              if (!model.isModelAvailable) {
                  // For an immediate trip, choosing an unavailable model opens the schedule
                  // dialog. Model id 2 gets the luxury message and any other model gets the
                  // unavailable-drivers message.
                  showBookLaterDialog(false, mSelectedModelId == 2 ? mBookController.getStoredString("luxury_model_msg") : mBookController.getStoredString("drivers_unavailable_msg"));
              }
          } else {
              if (mFareMode)
                  fareAmount = model.amount;
              notifyDataSetChanged();
          }
          carRecyclerView.smoothScrollToPosition(index);
      }

      private void hideFare(CarModelViewHolder holder) {
          holder.surgePriceText.setText("");
          // INVISIBLE keeps the surge area's space, unlike GONE.
          holder.surgeLayout.setVisibility(View.INVISIBLE);
      }

      @Override
      public void onBindViewHolder(final CarModelViewHolder holder, final int position) {
          final ConfirmCarModel model = models.get(position);
          // An empty amount hides the price line; otherwise the amount is placed into the currency
          // string resource.
          if (TextUtils.isEmpty(model.amount)) {
              holder.amountText.setVisibility(View.GONE);
          } else {
              holder.amountText.setVisibility(View.VISIBLE);
              holder.amountText.setText(String.format(getString(R.string.currency), model.amount));
          }
          holder.carNameText.setText(model.carName);
          // Only the selected row refreshes the detail panel. If no row matches mSelectedModelId,
          // the panel keeps whatever it showed before.
          if (mSelectedModelId == model.modelId) {
              holder.carNameText.setBackground(getResources().getDrawable(R.drawable.rounded_bg_blue));
              holder.carNameText.setTextColor(getResources().getColor(R.color.white));

              bindModelDetails(model);
          } else {
              holder.carNameText.setBackground(null);
              holder.carNameText.setTextColor(getResources().getColor(R.color.line_grey));
          }

          holder.itemView.setTag(position);
          holder.itemView.setOnClickListener(this);
          bindSurgeFare(holder, model.surgePricingInfo);
          // For immediate trips, an unavailable model shows its unfocused image; other booking
          // types always show the normal image.
          if (selectedType == 1) {
              if (models.get(position).isModelAvailable) {
                  Glide.with(inflater.getContext()).load(model.carImageUrl).into(holder.carIconView);
              } else {
                  Glide.with(inflater.getContext()).load(model.carImageUrlUnfocus).into(holder.carIconView);
              }
          } else {
              Glide.with(inflater.getContext()).load(model.carImageUrl).into(holder.carIconView);
          }

      }

      /**
       * A later trip shows the book-later surge only while its interval is active, and an
       * immediate trip shows the normal surge. A zero value, such as "0", hides only the icon and
       * keeps the text, while "1.5" shows both. Airport and other types, a null info object, or a
       * fare that fails to parse (caught by the handler) all hide the surge area.
       */
      private void bindSurgeFare(CarModelViewHolder holder, NearestDriverListResponse.SurgePricingFareInfo pricingFareInfo) {
          if (pricingFareInfo != null) {
              try {
                  if (selectedType == 2) {
                      if (mBookController.isBookLaterWithin(pricingFareInfo.bookLaterTimeInterval)) {
                          if (Double.parseDouble(pricingFareInfo.bookLaterFare) == 0) {
                              holder.surgeIconView.setVisibility(View.GONE);
                          } else {
                              holder.surgeIconView.setVisibility(View.VISIBLE);
                          }
                          holder.surgeLayout.setVisibility(View.VISIBLE);
                          holder.surgePriceText.setText(pricingFareInfo.bookLaterDisplayFare);
                      } else {
                          hideFare(holder);
                      }
                  } else if (selectedType == 1) {
                      if (Double.parseDouble(pricingFareInfo.fare) == 0) {
                          holder.surgeIconView.setVisibility(View.GONE);
                      } else {
                          holder.surgeIconView.setVisibility(View.VISIBLE);
                      }
                      holder.surgeLayout.setVisibility(View.VISIBLE);
                      holder.surgePriceText.setText(pricingFareInfo.displayFare);
                  } else {
                      hideFare(holder);
                  }
              } catch (Exception ex) {
                  hideFare(holder);
              }
          } else {
              hideFare(holder);
          }
      }

      @Override
      public int getItemCount() {
          return models.size();
      }

      @Override
      public CarModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
          View view = inflater.inflate(R.layout.confirom_page_models_item, parent, false);
          final ViewGroup.LayoutParams params = view.getLayoutParams();
          // Each row gets an equal share of the screen width for up to three visible models.
          params.width = screenWidth / minimumOfCount;
          view.setLayoutParams(params);
          return new CarModelViewHolder(view);
      }

      class CarModelViewHolder extends RecyclerView.ViewHolder {
          private FontTextView amountText, carNameText;
          private AppCompatImageView carIconView, surgeIconView;
          private LinearLayout surgeLayout;
          private FontTextView surgePriceText;

          public CarModelViewHolder(View itemView) {
              super(itemView);
              amountText = (FontTextView) itemView.findViewById(R.id.tv_amount);
              carNameText = (FontTextView) itemView.findViewById(R.id.tv_car);
              carIconView = (AppCompatImageView) itemView.findViewById(R.id.iv_car_ico);
              surgeIconView = (AppCompatImageView) itemView.findViewById(R.id.iv_surg);
              surgeLayout = itemView.findViewById(R.id.ll_surge_price);
              surgePriceText = (FontTextView) itemView.findViewById(R.id.tv_Surge_Price);
          }
      }
  }

		/**
		 * Sets only the id and zone fare. Callers set fareAmount and modelAvailable themselves,
		 * and the adapter's rebind refreshes the details.
		 */
		private void selectModel(ConfirmCarModel model) {
				mSelectedModelId = model.modelId;
				mZoneFareModel = model.zoneFareModel;
		}

		private void bindModelDetails(ConfirmCarModel model) {
				pickUpLocationText.setText(model.pickUp);
				// With no drop location, the field shows a hint instead, and the text is left as
				// it was.
				if (!TextUtils.isEmpty(model.drop)) {
						dropLocationText.setText(model.drop);
				} else {
						dropLocationText.setHint(getString(R.string.destination_will_be_added_later));
				}
				modelNameText.setText(model.carName);
				modelDetailText.setText(model.carTypeName);
				pickUpDate.setTime(model.pickUpTimeMill);
				durationText.setText(model.reminingTime);
				baggageText.setText(String.format(getString(R.string.max), model.baggage));
				// Shows a range starting at one, so a passenger limit of 4 appears as "1-4".
				passengerCountText.setText("1-" + model.passenger);
				Glide.with(getActivity()).load(model.carImageUrl).into(carImageView);
				this.modelAvailable = model.isModelAvailable;
				// The time line follows the presenter's stored time state, not selectedType: type
				// 1 shows the as-soon-as-possible text and any other type shows the formatted
				// pickup date.
				if (mBookController.getTimeState().getSelectedType() == 1) {
						timeText.setText(getString(R.string.as_soon_as_possible));
						tripTypeText.setText(getString(R.string.as_soon_as_possible));
				} else {
						timeText.setText(mSimpleDateFormat.format(pickUpDate));
						tripTypeText.setText(mSimpleDateFormat.format(pickUpDate));
				}
				airportType = model.airport_type;
				// The schedule icon looks focused for any booking type other than immediate.
				if (selectedType == 1) {
						scheduleImageView.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_schedule_unfocus, null));
				} else {
						scheduleImageView.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_schedule_focus, null));
				}
				strCarName = model.carName;
		}

		/*
	  Show dialogs with Time and Date picker for booking later
	   */
  private void showBookLaterDialog(final boolean isAirport, String message) {
      // Returns early, like confirm, when the presenter reports shouldUseWallet.
      if (mBookController.shouldUseWallet())
          return;
      // A count below 1 shows a toast and opens no dialog. The same count is checked against 2 in
      // the cancel handler.
      final int modelCount = mBookController.getIntAt(1);
      if (modelCount < 1) {
          UiUtils.showShortToast(getActivity(), getString(R.string.info_model));
          return;
      }
      // Only one picker dialog exists at a time; a previous one is dismissed before the field is
      // replaced.
      if (dialog != null) {
          dialog.dismiss();
      }
      dialog = new Dialog(getActivity());
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
      final Window window = dialog.getWindow();
      // The feature is requested before setContentView, which it must precede.
      window.requestFeature(Window.FEATURE_NO_TITLE);
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.dia_book_later);
      // The dialog ignores back presses and outside taps, so only Done or Cancel closes it.
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);
      final FontTextView tvTitle = (FontTextView) dialog
              .findViewById(R.id.tv_title);
      if (!message.isEmpty())
          tvTitle.setText(message);
      datePicker = (DatePicker) dialog.findViewById(R.id.dp_pic_ltr);
      timePicker = (TimePicker) dialog.findViewById(R.id.tp_pic_ltr);
      final TextView btn_Done = (FontTextView) dialog
              .findViewById(R.id.tv_dia_done);
      final TextView btn_Cancel = (FontTextView) dialog
              .findViewById(R.id.tv_dia_cancel);
      // The cancel tag encodes the action: 0 or 1 only closes the dialog, and 2 switches back to
      // an immediate trip. For example, an available model on a later trip gets tag 2 with the
      // pick-now label.
      if (modelAvailable) {
          if (selectedType == 1) {
              btn_Cancel.setTag(1);
              btn_Cancel.setText(getString(R.string.try_later));
          } else {
              btn_Cancel.setTag(2);
              btn_Cancel.setText(getString(R.string.pick_now));
          }
      } else {
          btn_Cancel.setTag(0);
          btn_Cancel.setText(getString(R.string.try_later));
      }
      btn_Done.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.confirmCalenderAltAction, AnalyticsConstants.EventCategory.confirmScreen);
              // For an airport pick, the assignment inside the condition already sets selectedType
              // to 4, so validateTripInterval sees 4. A later pick yields 2 but leaves
              // selectedType unchanged until after the switch.
              int selectedT = isAirport ? selectedType = 4 : 2;
              switch (selectedT) {
                  case 2:
                      // When the pick is too early, validation shows its own info dialog and the
                      // picker stays open.
                      if (!validateTripInterval(mBookController.getStoredInt("book_later_interval"))) {
                          return;
                      }
                      pickUpLaterTime = buildPickUpLaterTime(timePicker,
                              datePicker);

                      pickUpDateMillis = parsePickUpLaterMillis();
                      break;
                  case 4:
                      if (!validateTripInterval(mBookController.getStoredInt("airport_trip_interval"))) {
                          return;
                      }
                      pickUpLaterTime = buildPickUpLaterTime(timePicker,
                              datePicker);
                      airportDateMillis = parsePickUpLaterMillis();
                      break;
                  default:
                      final Date date = new Date();
                      pickUpLaterTime = pickUpDateFormat.format(date);
                      pickUpDateMillis = date.getTime();
                      break;
              }
              if (isAirport) {
                  selectedType = 4;
              } else {
                  selectedType = 2;
              }
              // A new state object replaces the stored one, so hourly millis, total hours,
              // passenger and airport time are cleared on every Done.
              TimeStateData timeStateData = new TimeStateData();
              timeStateData.setSelectedType(selectedType);
              // Setting pickup time
              timeStateData.setPickUpLaterTime(pickUpLaterTime);
              // Setting display time to an empty string
              timeStateData.setDisplayTime("");
              timeStateData.setFrom(mBookController.getStringAt(9));
              timeStateData.setTo(mBookController.getStringAt(10));
              // Setting date in millis
              timeStateData.setDateMillSec(pickUpDateMillis);
              // Setting airport time
              timeStateData.setDataAirportSec(airportDateMillis);
              timeStateData.setDateHourlyMilSec(0L);
              timeStateData.setPassenger("");
              timeStateData.setBaggage(mBookController.getIntAt(4) + "");
              timeStateData.setFlightNo(mBookController.getStringAt(15));
              timeStateData.setAirportType(airportType);
              timeStateData.setAirportPickup(mBookController.getLatLngAt(1));
              timeStateData.setAirportDrop(mBookController.getLatLngAt(2));
              timeStateData.setAirportTime("");
              timeStateData.setTotalHour(0);
              mBookController.setTimeState(timeStateData);
              // The presenter gets the car name and a short-year time: date millis for a later
              // trip, airport millis for an airport trip.
              mBookController.notifyTripUpdate(strCarName, formatDisplayTime(timeStateData
                      .getSelectedType() == 2 ? timeStateData
                      .getDateMillSec() : timeStateData
                      .getDataAirportSec()));
              mBookController.setBookingType(selectedType);
              // Copies the new pickup time into every model and rebinds the strip, so the detail
              // panel shows it.
              refreshModelTimes();
              dialog.dismiss();
          }
      });
      btn_Cancel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.confirmCalenderTryLaterAction, AnalyticsConstants.EventCategory.confirmScreen);
              dialog.dismiss();
              int status = (int) v.getTag();
              // Only tag 2 does more than close the dialog.
              if (status != 0 && status != 1) {
                  // A non-airport dialog, when the count from getIntAt(1) is not 2, resets to an
                  // immediate trip; otherwise an info sheet explains why that is not possible.
                  if (!isAirport && modelCount != 2) {
                      if (mBookController != null) {
                          // Resetting pickup time
                          mBookController.resetTimeState();
                          selectedType = 1;
                          mBookController.notifyTripUpdate("", "");
                          mBookController.setBookingType(selectedType);
                          // Resetting date time state
                          final TimeStateData data = mBookController
                                  .getTimeState();
                          // After the reset, an immediate state gets its pickup time from the
                          // presenter's string 14, parsed as yyyy-MM-dd HH:mm:ss. If parsing
                          // fails, the device's current time is kept.
                          if (data.getSelectedType() == 1) {
                              Date date = new Date();
                              try {
                                  SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                  date.setTime(source.parse(mBookController.getStringAt(14)).getTime());
                              } catch (ParseException e) {
                                  e.printStackTrace();
                              }
                              data.setPickUpLaterTime(pickUpDateFormat.format(date));
                              data.setDateMillSec(date.getTime());
                              data.setDisplayTime(getString(R.string.as_soon_as_possible));
                          }
                          refreshModelTimes();
                      }
                  } else {
                      if (modelCount == 2) {
                          UiUtils.showBottomDialog(getActivity(), getString(R.string.info),
                                  getString(R.string.info_lux_asap),
                                  getString(R.string.ok), null, new AlertDialogFragment.DialogActionListener() {
                                      @Override
                                      public void onAction(DialogFragment fragment) {
                                          fragment.dismiss();
                                      }
                                  }, null, true);
                      } else {
                          if (isAirport) {
                              UiUtils.showBottomDialog(getActivity(), getString(R.string.info),
                                      getString(R.string.info_airport_asap),
                                      getString(R.string.ok), null, new AlertDialogFragment.DialogActionListener() {
                                          @Override
                                          public void onAction(DialogFragment fragment) {
                                              fragment.dismiss();
                                          }
                                      }, null, true);
                          }
                      }
                  }
              }
          }
      });
      // This state is filled with the current locations and addresses and passed to setupPickers,
      // which seeds the pickers from its stored millis.
      TimeStateData timeStateData = mBookController.getTimeState();

      if (isAirport) {
          TimeStateData data = mBookController.getTimeState();
          // Opening in airport mode on a non-airport state sets type 4 and airport type 2 first.
          if (data.getSelectedType() != 4) {
              timeStateData.setSelectedType(4);
              timeStateData.setAirportType(2);
          }
          timeStateData.setCurrentLatLng(mBookController.getLatLngAt(-1));
          timeStateData.setAirportPickup(mBookController.getLatLngAt(1));
          timeStateData.setAirportDrop(mBookController.getLatLngAt(2));
          timeStateData.setFrom(mBookController.getStringAt(9));
          timeStateData.setTo(mBookController.getStringAt(10));
          timeStateData.setCurrentAddress(mBookController.getStringAt(13));
      } else {
          if (mBookController.getTimeState().getSelectedType() == 1) {
              timeStateData.setSelectedType(1);
              timeStateData.setDisplayTime(getString(R.string.as_soon_as_possible));
              // Zero millis makes setupPickers fall back to the base time plus the book-later
              // interval.
              timeStateData.setDateMillSec(0);
          }
          timeStateData.setCurrentLatLng(mBookController.getLatLngAt(-1));
          timeStateData.setAirportPickup(mBookController.getLatLngAt(1));
          timeStateData.setAirportDrop(mBookController.getLatLngAt(2));
          timeStateData.setFrom(mBookController.getStringAt(9));
          timeStateData.setTo(mBookController.getStringAt(10));
          timeStateData.setCurrentAddress(mBookController.getStringAt(13));
      }
      setupPickers(timePicker, datePicker, isAirport, mBookController.getStringAt(14), timeStateData);
      dialog.show();
      // Window attributes are applied after show: the dialog is bottom-aligned, full width,
      // wrap-height, and uses the dialog animation.
      lp.copyFrom(window.getAttributes());
      lp.gravity = Gravity.BOTTOM;
      lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
      lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      lp.windowAnimations = R.style.DialogAnimation;
      window.setAttributes(lp);
  }

  /**
   * Parses the selected pickup later time, 0 if it cannot be parsed
   */
  private long parsePickUpLaterMillis() {
      // Returns 0 when the string does not match pickUpDateFormat; setupPickers treats 0 as no
      // stored pick.
      long millis = 0L;
      try {
          millis = pickUpDateFormat.parse(pickUpLaterTime).getTime();
      } catch (ParseException ignore) {
      }
      return millis;
  }

		private String formatDisplayTime(final long dateMillSec) {
				// Uses a two-digit year, unlike mSimpleDateFormat, and is built on each call.
				final SimpleDateFormat shortYearFormat = new SimpleDateFormat("MMM dd,yy hh:mm aaa", Locale.US);
				return shortYearFormat.format(new Date(dateMillSec));
		}

  /**
   * Builds the pickup date-time from the pickers
   *
   * @return Date as a String
   */
  private String buildPickUpLaterTime(TimePicker timePicker, DatePicker datePicker) {

      final int hour = timePicker.getCurrentHour(), min = timePicker
              .getCurrentMinute();

      String pickupTime = "";
      SimpleDateFormat parseSDF = new SimpleDateFormat("HH:mm:ss", Locale.US);
      SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss aa", Locale.US);
      try {
          // Parses the 24-hour picker values and reformats them as 12-hour time with a marker. For
          // example, hour 14 and minute 5 give "14:5:00", which becomes "02:05:00 PM".
          Date date = parseSDF.parse(hour + ":" + min + ":00");
          pickupTime = sdf.format(date.getTime());
      } catch (ParseException e) {
          pickupTime = hour + ":" + min + ":00";
      }
      final int dt = datePicker.getDayOfMonth();
      // DatePicker months are zero-based, so one is added before the month is used.
      final int mn = datePicker.getMonth() + 1;
      final int yr = datePicker.getYear();
      String aMpM = getAmPm(hour);
      System.out.println(hour + ":" + min + ":" + dt + ":" + mn + ":" + yr + ":" + aMpM);
      String hr, m, d, month;
      if (hour < 10) {
          hr = "0" + hour;
      } else {
          hr = "" + hour;
      }
      if (min < 10) {
          m = "0" + min;
      } else {
          m = "" + min;
      }
      if (dt < 10) {
          d = "0" + dt;
      } else {
          d = "" + dt;
      }
      if (mn < 10) {
          month = "0" + mn;
      } else {
          month = "" + mn;
      }

      // The date part comes from the picker and the time part from pickupTime, so the string
      // matches pickUpDateFormat and can be parsed back.
      final String date = yr + "-" + month
              + "-" + d + " " + pickupTime;
      return date;
  }

  /**
   * Checks whether the selected pickup time is after a given interval
   *
   * @return true if interval validation is success else false
   */
  private boolean validateTripInterval(final int interval) {
      final Calendar calendar = Calendar.getInstance();
      // The earliest allowed time is the base time in this.calendar plus the interval in minutes.
      // setupPickers must have set that base time before this runs.
      calendar.setTime(this.calendar.getTime());
      final String startTime;
      if (selectedType == 2) {
          calendar.add(Calendar.MINUTE, interval);
      } else {
          calendar.add(Calendar.MINUTE, interval);
      }
      if (selectedType == 2) {
          startTime = buildPickUpLaterTime(timePicker, datePicker);
      } else {
          startTime = buildPickUpLaterTime(timePicker, datePicker);
      }
      try {
          // Formatting and reparsing the limit drops its milliseconds. For example, with a base
          // time of 2:00 PM and an interval of 60, a pick of 2:30 PM is before 3:00 PM, so the
          // info sheet with a call option appears and false is returned.
          Date mStartTime = pickUpDateFormat.parse(startTime);
          String strEndTime = pickUpDateFormat.format(calendar.getTime());
          Date mEndTime = pickUpDateFormat.parse(strEndTime);
          if (mStartTime.before(mEndTime)) {
              UiUtils.showBottomDialog(getActivity(), getString(R.string.info),
                      String.format(getString(R.string.info_time), interval + " Minutes", mBookController
                              .getStoredString("customer_support")),
                      getString(R.string.call), getString(R.string.close), new AlertDialogFragment.DialogActionListener() {
                          @Override
                          public void onAction(DialogFragment fragment) {
                              fragment.dismiss();
                              callNumberWithPermission();
                          }
                      }, new AlertDialogFragment.DialogActionListener() {
                          @Override
                          public void onAction(DialogFragment fragment) {
                              fragment.dismiss();
                          }
                      }, true);
              return false;
          }
      } catch (ParseException e) {
          // A parse failure also rejects the pick.
          e.printStackTrace();
          return false;
      }
      return true;

  }

  /**
   * Sets up Date/time picker to get time and date
   *
   * @param isHouly          is airport trip or not
   * @param gmtTime          current time as yyyy-MM-dd HH:mm:ss
   * @param currentTimeState time state holding the previously selected times
   */
  @SuppressLint("NewApi")
  private void setupPickers(final TimePicker timePicker, final DatePicker datePicker, final boolean isHouly,
                            String gmtTime, TimeStateData currentTimeState) {
      try {
          try {
              // The stored picks are copied into the fields first, so parsePickUpLaterMillis
              // results from earlier Done taps are restored.
              pickUpDateMillis = currentTimeState.getDateMillSec();
              airportDateMillis = currentTimeState.getDataAirportSec();
              SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
              // The base time comes from the presenter string in yyyy-MM-dd HH:mm:ss form. If
              // parsing fails, calendar keeps its previous value, which starts as the time the
              // fragment was built.
              calendar.setTime(source.parse(gmtTime));
          } catch (ParseException ignore) {
          }
          final Calendar mCal = Calendar.getInstance();
          mCal.setTime(calendar.getTime());

          // A later trip restores its stored pick; without one, it starts from the base time plus
          // the book-later interval, so 10:20 with 30 minutes becomes 10:50. Airport trips use the
          // airport interval and millis in the same way.
          if (!isHouly) {
              int min = mBookController.getStoredInt("book_later_interval");
              if (pickUpDateMillis > 0) {
                  try {
                      mCal.setTimeInMillis(pickUpDateMillis);
                  } catch (Exception ignore) {
                      mCal.add(Calendar.MINUTE, min);
                  }
              } else {
                  mCal.add(Calendar.MINUTE, min);
              }
          } else {
              int min = mBookController.getStoredInt("airport_trip_interval");
              if (airportDateMillis > 0) {

                  try {
                      mCal.setTimeInMillis(airportDateMillis);
                  } catch (Exception ignore) {
                      mCal.add(Calendar.MINUTE, min);
                  }
              } else {
                  mCal.add(Calendar.MINUTE, min);
              }
          }

          int minMinute = mCal.get(Calendar.MINUTE);
          // Near the end of an hour jump to the next full hour, otherwise to the next minute
          if (mCal.get(Calendar.MINUTE) > 55 && mCal.get(Calendar.MINUTE) <= 59) {
              // For example, minute 57 moves to the next hour with minute 0, and minute 50 shows
              // as 51.
              mCal.add(Calendar.HOUR, 1);
              minMinute = 0;
          } else {
              minMinute++;
          }
          // setHour and setMinute are used from Marshmallow on; older versions use the earlier
          // setters.
          if (AppUtils.isMarshmallow()) {
              timePicker.setHour(mCal.get(Calendar.HOUR_OF_DAY));
              timePicker.setMinute(minMinute);
          } else {
              timePicker.setCurrentHour(mCal.get(Calendar.HOUR_OF_DAY));
              timePicker.setCurrentMinute(minMinute);
          }
          // The date comes from mCal, like the time, so a stored pick on another day is restored
          // to the date picker.
          datePicker.updateDate(mCal.get(Calendar.YEAR),
                  mCal.get(Calendar.MONTH),
                  mCal.get(Calendar.DAY_OF_MONTH));
          // The minimum date is one second before the device's current time, so the current day
          // stays selectable.
          datePicker.setMinDate(System.currentTimeMillis() - 1000);
      } catch (Exception ignored) {
          ignored.printStackTrace();
      }
  }

  /**
   * The current picker dialog and its pickers, reused by the Done handler and
   * validateTripInterval.
   */
  private Dialog dialog;
  private DatePicker datePicker;
  private TimePicker timePicker;
  private long pickUpDateMillis, airportDateMillis;
  /**
   * A 12-hour pattern with an AM/PM marker, used both to build pickup strings and to parse them
   * back.
   */
  private final SimpleDateFormat pickUpDateFormat = new SimpleDateFormat(
          "yyyy-MM-dd hh:mm:ss aa", Locale.US);
  /**
   * Holds the base time set in setupPickers and read by validateTripInterval.
   */
  private final Calendar calendar = Calendar.getInstance();

  /**
   * Every model gets the stored pickup string and the millis that match the booking type: airport
   * millis for 4, hourly millis for 3, date millis otherwise. Rebinding then refreshes the strip
   * and the selected details.
   */
  private void refreshModelTimes() {
      final TimeStateData data = mBookController.getTimeState();
      for (int i = 0; i < mModels.size(); i++) {
          final ConfirmCarModel mModel = mModels.get(i);
          mModel.pickUpTime = data.getPickUpLaterTime();
          long time = 0;
          if (data.getSelectedType() == 4) {
              time = data.getDataAirportSec();
          } else if (data.getSelectedType() == 3) {
              time = data.getDateHourlyMilSec();
          } else {
              time = data.getDateMillSec();
          }
          mModel.pickUpTimeMill = time;
      }
      if (carRecyclerView != null && carRecyclerView.getAdapter() != null) {
          carRecyclerView.getAdapter().notifyDataSetChanged();
      }
  }

  /**
   * Annotated so EasyPermissions can run this again when request code 103 is granted. Without the
   * permission, it requests it instead of calling.
   */
  @AfterPermissionGranted(103)
  public void callNumberWithPermission() {

      if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CALL_PHONE)) {

          Intent mCallIntent = new Intent(Intent.ACTION_CALL);
          mCallIntent.setData(Uri.parse("tel:" + mBookController.getStoredString("customer_support")));
          startActivity(mCallIntent);

      } else {
          EasyPermissions.requestPermissions(this,
                  getString(R.string.pm_call),
                  103, Manifest.permission.CALL_PHONE);
      }
  }

  private String getAmPm(int hour) {
      int aMpM = 0;
      // Hours 12 to 23 give PM, and 0 to 11 give AM; for example, 12 is PM and 0 is AM.
      if (hour >= 13 || hour == 12) {
          aMpM = 1;
      }
      return aMpM == 0 ? "AM" : "PM";
  }

  /**
   * Taken from the AppController instance when the fragment is constructed, before onCreateDialog
   * logs the screen.
   */
  private final AnalyticsTracker analyticsTracker = AppController.getInstance().getAnalytics();
}
