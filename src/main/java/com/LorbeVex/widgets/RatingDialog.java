/*
 * Bottom sheet that collects a star rating, optional feedback tags and a free-text comment for one
 * trip, then sends them to the rating API. The caller supplies the starting rating, the trip id
 * and the per-star tag data through setRatingData and setRatingInfos before the sheet is shown,
 * because setupDialog reads those fields while building the view. Each rating change rebuilds the
 * tag list from the entry for that star count. Pressing OK joins the selected tags and enqueues
 * the request; on success the stored trip id is cleared and the thank-you screen opens, and
 * otherwise a toast is shown.
 */
package com.LorbeVex.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.book.model.data.CancelDriverResponse;
import com.LorbeVex.rating.model.data.RatingRequest;
import com.LorbeVex.thankyou.ThankYouActivity;
import com.LorbeVex.tripinprogress.model.data.TripStatusResponse;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.utils.preferences.PreferenceStore;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingDialog extends BottomSheetDialogFragment {
  /**
   * Assigned in setupDialog from the sheet's parent view; setSheetState and the behavior callback
   * use it, so they only work after setupDialog has run.
   */
  private BottomSheetBehavior sheetBehavior;

  private MaterialProgressBar progressBar;

  private FontTextView okView, ratingTitleView;
  private RecyclerView tagsList;
  private CommentAdapter tagAdapter;
  private FontEditText commentsEdit;

  /**
   * Current star value: setRatingData sets the starting value and the rating bar listener only
   * stores values of 1 or more. It is both sent to the server and used to pick the tag entry.
   */
  private float rating;
  private String tripId;

  /**
   * Indexed by star count minus one, so entry 0 holds the tags for one star.
   */
  private ArrayList<TripStatusResponse.RatingInformation> ratingInfos;

  /**
   * Registered on the sheet behavior in setupDialog.
   */
  private BottomSheetBehavior.BottomSheetCallback behaviorCallback =
      new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
          // Dragging snaps the sheet back open; hiding it closes the dialog.
          if (BottomSheetBehavior.STATE_DRAGGING == newState) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
          } else if (BottomSheetBehavior.STATE_HIDDEN == newState) {
            dismiss();
          }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {}
      };

  /**
   * Picks the RatingInformation for the current star count and shows its tags and title, using the
   * Arabic variants when the app is set to Arabic. For example, rating 3.5 is truncated to 3,
   * which gives index 2. A missing list or an out-of-range index, such as rating 0 giving index
   * -1, throws and is caught here, so the view keeps whatever it showed before.
   */
  private void showRatingTags() {
    try {
      TripStatusResponse.RatingInformation ratingInformation =
          ratingInfos.get((int) rating - 1);
      if (ratingInformation != null) {
        if (!AppController.getInstance().isArabic()) {
          ArrayList<String> ratingTags = ratingInformation.getRatings_tags();
          // An empty or missing tag list returns early and leaves the previous adapter and title
          // in place.
          if (ratingTags == null || ratingTags.size() <= 0) {
            return;
          }
          // A new adapter starts with no selected tags, so changing the rating drops the tags
          // picked under the previous value.
          tagAdapter = new CommentAdapter(getContext(), ratingTags);
          tagsList.setAdapter(tagAdapter);
          ratingTitleView.setText(ratingInformation.getRatings_title());
        } else {
          ArrayList<String> ratingTags = ratingInformation.getRatings_tags_ar();
          if (ratingTags == null || ratingTags.size() <= 0) {
            return;
          }
          tagAdapter = new CommentAdapter(getContext(), ratingTags);
          tagsList.setAdapter(tagAdapter);
          ratingTitleView.setText(ratingInformation.getRatings_title_ar());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Swaps the OK label for the progress bar while a request is in flight and toggles the
   * activity's full-screen flag through UiUtils. The response and failure callbacks both call it
   * with false.
   */
  private void setLoading(boolean visible) {
    if (visible) {
      UiUtils.setFullScreenFlag(getActivity(), true);

      progressBar.setVisibility(View.VISIBLE);
      okView.setVisibility(View.GONE);
    } else {
      UiUtils.setFullScreenFlag(getActivity(), false);

      progressBar.setVisibility(View.GONE);
      okView.setVisibility(View.VISIBLE);
    }
  }

  @SuppressLint("RestrictedApi")
  @Override
  public void setupDialog(Dialog dialog, int style) {
    super.setupDialog(dialog, style);

    @SuppressLint("InflateParams")
    View view = View.inflate(getContext(), R.layout.btm_rating, null);
    dialog.setContentView(view);

    // The inflated layout's parent is the sheet container created by the dialog, so
    // BottomSheetBehavior is looked up on that parent rather than on the layout itself.
    sheetBehavior = BottomSheetBehavior.from((View) view.getParent());
    sheetBehavior.setBottomSheetCallback(behaviorCallback);

    progressBar = (MaterialProgressBar) view.findViewById(R.id.mpb_bar);
    okView = (FontTextView) view.findViewById(R.id.tv_ok);
    commentsEdit = (FontEditText) view.findViewById(R.id.edt_comments);
    tagsList = (RecyclerView) view.findViewById(R.id.rv_later);
    tagsList.setHasFixedSize(true);
    tagsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

    final MaterialRatingBar ratingBar = (MaterialRatingBar) view.findViewById(R.id.rb_rating);
    ratingTitleView = (FontTextView) view.findViewById(R.id.tv_rating_des);
    // Applies the value from setRatingData before the listener is attached, so this initial
    // setting does not rebuild the tags; the explicit showRatingTags call below does that.
    ratingBar.setRating(rating);
    ratingBar.setSecondaryProgressTintList(
        ContextCompat.getColorStateList(getContext(), R.color.white));
    ratingBar.setOnRatingChangeListener(
        new MaterialRatingBar.OnRatingChangeListener() {
          @Override
          public void onRatingChanged(MaterialRatingBar ratingBar, float ratingCount) {
            // Values below 1, such as 0 when the user clears the bar, are stored as 1 so the tag
            // lookup stays at index 0.
            if (ratingCount < 1) {
              rating = 1;
              showRatingTags();
            } else {
              rating = ratingCount;
              showRatingTags();
            }
          }
        });

    showRatingTags();

    view.findViewById(R.id.cv_ok)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Hides the keyboard opened by the comments field before the progress bar appears.
                UiUtils.toggleKeyboard(v, false);
                setLoading(true);
                PreferenceStore preferenceStore = AppController.getInstance().getPreferenceStore();

                RatingRequest ratingRequest = new RatingRequest();
                ratingRequest.trip_id = tripId;

                // Joins the selected tags in the order the user picked them, comma separated with
                // no trailing comma, so ["Polite", "Clean"] becomes "Polite,Clean". With no
                // adapter or no selection the field is sent as an empty string.
                StringBuilder strTags = new StringBuilder();
                if (tagAdapter != null) {

                  int tagSize = tagAdapter.getSelectedTags().size();
                  if (tagSize > 0) {
                    for (int index = 0; index < tagSize; index++) {
                      strTags.append(tagAdapter.getSelectedTags().get(index));
                      if (index < tagSize - 1) {
                        strTags.append(",");
                      }
                    }
                    ratingRequest.driver_tags = strTags.toString();
                  } else {
                    ratingRequest.driver_tags = "";
                  }
                } else {
                  ratingRequest.driver_tags = "";
                }
                ratingRequest.comments = commentsEdit.getText().toString();
                // The float is sent as text, so 4 stars goes out as "4.0".
                ratingRequest.ratings = String.valueOf(rating);
                // The stored language preference is passed with the request. Retrofit runs these
                // callbacks on the main thread, where they update this sheet's views.
                AppController.getInstance()
                    .getApiService().updateRatingComments(ratingRequest, preferenceStore.getString("lang"))
                    .enqueue(
                        new Callback<CancelDriverResponse>() {
                          @Override
                          public void onResponse(
                              Call<CancelDriverResponse> call,
                              Response<CancelDriverResponse> response) {
                            setLoading(false);
                            CancelDriverResponse ratingResponse = response.body();
                            // Success needs both an HTTP success code and a parsed body; a body
                            // whose status is not 1 shows the server's own message instead.
                            if (ratingResponse != null && response.isSuccessful()) {
                              if (ratingResponse.status == 1) {
                                // Clears the stored trip id before the thank-you screen opens, so
                                // code that reads that preference no longer finds this trip.
                                AppController.getInstance().getPreferenceStore().putValue("trip_id", "");
                                ThankYouActivity.launch(getActivity());
                              } else {
                                // Toasts are shown only while the target fragment is still added
                                // to its host.
                                if (getTargetFragment().isAdded()) {
                                  UiUtils.showShortToast(getActivity(), ratingResponse.message);
                                }
                              }
                            } else {
                              if (getTargetFragment().isAdded()) {
                                UiUtils.showShortToast(getActivity(), getString(R.string.err_server));
                              }
                            }
                          }

                          @Override
                          public void onFailure(Call<CancelDriverResponse> call, Throwable t) {
                            setLoading(false);
                            if (getTargetFragment().isAdded()) {
                              UiUtils.showShortToast(getActivity(), getString(R.string.err_network));
                            }
                          }
                        });
              }
            });
  }

  /**
   * Lists the tags for the current rating with a check icon on each row and tracks which ones the
   * user has toggled on.
   */
  class CommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<String> tags;
    /**
     * Holds tag strings, not positions. Because contains and remove match by equals, equal strings
     * in the list toggle together. The OK handler reads it through getSelectedTags.
     */
    private ArrayList<String> selectedTags = new ArrayList<>();

    CommentAdapter(Context context, ArrayList<String> tags) {
      inflater = LayoutInflater.from(context);
      this.tags = tags;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new CommentViewHolder(inflater.inflate(R.layout.view_rate_comnt, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int position) {
      holder.checkIcon.setImageResource(
          selectedTags.contains(tags.get(position))
              ? (R.drawable.ic_select)
              : (R.drawable.ic_unselect_gray));
      holder.commentText.setText(tags.get(position));
      // The row's view tag carries its text, so the click handler acts on the row as it is
      // currently bound rather than on a captured position.
      holder.itemView.setTag(tags.get(position));
      holder.itemView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              String tag = (String) v.getTag();
              if (selectedTags.contains(tag)) {
                selectedTags.remove(tag);
              } else {
                selectedTags.add(tag);
              }
              // Rebinds every row so that each check icon reflects the updated selection.
              notifyDataSetChanged();
            }
          });
    }

    @Override
    public int getItemCount() {
      return tags.size();
    }

    public ArrayList<String> getSelectedTags() {
      return selectedTags;
    }
  }

  /** A ViewHolder describes an item view and metadata about its place within the RecyclerView. */
  class CommentViewHolder extends RecyclerView.ViewHolder {
    FontTextView commentText;
    AppCompatImageView checkIcon;

    CommentViewHolder(View itemView) {
      super(itemView);

      commentText = (FontTextView) itemView.findViewById(R.id.tv_comments);
      checkIcon = (AppCompatImageView) itemView.findViewById(R.id.iv_check);
    }
  }

  /**
   * Only valid after setupDialog has assigned sheetBehavior; onStart uses it to open the sheet
   * fully.
   */
  public void setSheetState(int i) {
    sheetBehavior.setState(i);
  }

  public void setRatingInfos(ArrayList<TripStatusResponse.RatingInformation> ratingInfos) {
    this.ratingInfos = ratingInfos;
  }

  public void onSheetStateChanged(int i) {}

  /**
   * Sets the starting star value and the trip id placed in the request; call it before the sheet
   * is shown.
   */
  public void setRatingData(float ratings, String tripId) {
    this.rating = ratings;
    this.tripId = tripId;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Applies the app's dialog theme; setStyle has to run before the dialog is created.
    setStyle(STYLE_NORMAL, R.style.DialogStyle);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Hands permission results to EasyPermissions with this fragment as the receiver.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Opens the sheet fully each time it starts; the behavior callback keeps it open when dragged.
    setSheetState(BottomSheetBehavior.STATE_EXPANDED);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }
}
