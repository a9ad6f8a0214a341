/*
 * Shows the user's saved favourite places, split into a home row, a work row and a list of other
 * places, and opens ManageFavActivity to add or edit one. The presenter is handed in through
 * setPresenter, and each onResume calls its start method, which fetches the favourites. The
 * presenter then calls showLoading, followed by either showFavourites or showError. showFavourites
 * sorts the response by fav_icon ("1" for home, "2" for work, anything else for other). It also
 * stores each home or work entry as its row's view tag, which the click handlers later read back.
 */
package com.LorbeVex.favourites;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.LorbeVex.R;
import com.LorbeVex.adapter.FavouriteAdapter;
import com.LorbeVex.favourites.model.data.FavouriteResponse;
import com.LorbeVex.manageFavourite.ManageFavActivity;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.widgets.FontTextView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class FavouritesFragment extends Fragment implements FavouritesView, View.OnClickListener {

    /**
     * Set by FavouritesPresenterImpl's constructor through setPresenter; onResume skips the fetch
     * while it is still null.
     */
    private FavouritesPresenter presenter;
    private ListView lvFav;
    private ImageView ivBack, ivLogo;
    private Dialog progressDialog;
    /**
     * Entries whose fav_icon is "1" or "2"; showFavourites rebuilds it on each response.
     */
    private ArrayList<FavouriteResponse.Detail> favouriteList;
    /**
     * Entries with any other fav_icon; it is the same list given to the adapter, so list positions
     * index straight into it.
     */
    private ArrayList<FavouriteResponse.Detail> otherFavouriteList;
    private FontTextView tvNoData, tvFavourite, tvHomeLocation, tvWorkLocation, tvOtherFavourite;
    private FavouriteAdapter adapter;
    private CardView cvAddFav;
    private FrameLayout flList;
    private LinearLayout llFav, llHome, llWork;

    public static FavouritesFragment newInstance() {
        return new FavouritesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_favourites, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        ivBack = view.findViewById(R.id.iv_back);
        lvFav = view.findViewById(R.id.lv_fav);
        ivLogo = view.findViewById(R.id.iv_logo);
        tvNoData = view.findViewById(R.id.tv_nodata);
        lvFav = view.findViewById(R.id.lv_fav);
        cvAddFav = view.findViewById(R.id.cv_add_fav);
        flList = view.findViewById(R.id.fl_list);
        tvFavourite = view.findViewById(R.id.tv_favourite);
        tvHomeLocation = view.findViewById(R.id.tv_home_location_name);
        tvWorkLocation = view.findViewById(R.id.tv_work_location_name);
        tvOtherFavourite = view.findViewById(R.id.tv_other_favourite);
        llFav = view.findViewById(R.id.ll_fav);
        llHome = view.findViewById(R.id.ll_home);
        llWork = view.findViewById(R.id.ll_work);

        bindClickListeners();

        // Tapping a row in the other-favourites list opens that entry for editing, always with
        // type "3".
        lvFav.setOnItemClickListener(new ListView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FavouriteResponse.Detail fav = otherFavouriteList.get(position);

                // A coordinate that Double.parseDouble cannot read, or a list not yet filled,
                // throws here; the exception is printed and the tap does nothing.
                try {
                    ManageFavActivity.start(getActivity(),fav._id, fav.p_favourite_place, fav.fav_loction_type, new LatLng(Double.parseDouble(fav.p_fav_latitude), Double.parseDouble(fav.p_fav_longtitute)), false, "3");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    private void bindClickListeners() {
        ivBack.setOnClickListener(this);
        cvAddFav.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llWork.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String favType;
        FavouriteResponse.Detail fav;
        switch (view.getId()){
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.cv_add_fav:
                // The new entry's type follows which rows are on screen. Home shown and work
                // hidden gives "2". Both shown gives "3". Home hidden gives "1".
                if (llHome.getVisibility() != View.GONE){
                    if (llWork.getVisibility() == View.GONE){
                        favType = "2";
                    }else if (tvOtherFavourite.getVisibility() == View.GONE){
                        favType = "3";
                    }else {
                        favType = "3";
                    }
                }else {
                    favType = "1";
                }
                // Empty id, place and location type with a null location and true start a new
                // entry, unlike the edit paths, which pass the stored entry and false.
                ManageFavActivity.start(getActivity(),"", "", "", null, true, favType);
                break;

            // The tag is the entry that showFavourites stored on the home row; the tap goes only
            // to a visible row, which has had a tag set.
            case R.id.ll_home:
                try {
                     fav = (FavouriteResponse.Detail) view.getTag();
                     String fav_icon = fav.fav_icon;
                     // Maps fav_icon back to the type passed on; for example "1" gives "1", and
                     // any value other than "1" or "2" gives "3".
                     if(fav_icon.equalsIgnoreCase("1")){
                         favType = "1";
                     }else if(fav_icon.equalsIgnoreCase("2")){
                         favType = "2";
                     }else {
                         favType = "3";
                     }
                    // A missing tag, a null fav_icon or coordinates that cannot be parsed all land
                    // in the catch, so the row just does nothing.
                    ManageFavActivity.start(getActivity(),fav._id, fav.p_favourite_place, fav.fav_loction_type, new LatLng(Double.parseDouble(fav.p_fav_latitude), Double.parseDouble(fav.p_fav_longtitute)), false, favType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same as the home row, reading the entry that showFavourites stored on the work row.
            case R.id.ll_work:
                try {
                    fav = (FavouriteResponse.Detail) view.getTag();
                    String fav_icon = fav.fav_icon;
                    if(fav_icon.equalsIgnoreCase("1")){
                        favType = "1";
                    }else if(fav_icon.equalsIgnoreCase("2")){
                        favType = "2";
                    }else {
                        favType = "3";
                    }
                    ManageFavActivity.start(getActivity(),fav._id, fav.p_favourite_place, fav.fav_loction_type, new LatLng(Double.parseDouble(fav.p_fav_latitude), Double.parseDouble(fav.p_fav_longtitute)), false, favType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from ManageFavActivity reloads the favourites and
        // shows any changes.
        if (presenter != null){
            presenter.start();

        }
    }

    @Override
    public void showFavourites(FavouriteResponse response) {
        try {
            // Fresh lists each time, so entries from an earlier fetch never linger in the rows or
            // the adapter.
            favouriteList = new ArrayList<>();
            otherFavouriteList = new ArrayList<>();
            if (response.getStatus() == 1) {
                if (response.detail.size() != 0) {
                    // Example: fav_icon values "1", "3", "2" put the first and third entries in
                    // favouriteList and the second in otherFavouriteList.
                    for (int i = 0; i < response.detail.size(); i++) {
                        if (response.detail.get(i).fav_icon.equalsIgnoreCase("1")) {
                            favouriteList.add(response.detail.get(i));
                        }else if (response.detail.get(i).fav_icon.equalsIgnoreCase("2")){
                            favouriteList.add(response.detail.get(i));
                        }else {
                            otherFavouriteList.add(response.detail.get(i));
                        }
                    }
                }
            }
            // Any status other than 1 shows the server's message with the logo and hides every
            // favourites section.
            if (!(response.getStatus() == 1)) {
                tvNoData.setText(response.getMessage());
                tvNoData.setVisibility(View.VISIBLE);
                ivLogo.setVisibility(View.VISIBLE);
                llFav.setVisibility(View.GONE);
                llHome.setVisibility(View.GONE);
                llWork.setVisibility(View.GONE);
                tvFavourite.setVisibility(View.GONE);
                tvOtherFavourite.setVisibility(View.GONE);
                flList.setVisibility(View.GONE);
                return;
            }
            // A successful response with no entries gets the same empty-state layout, again using
            // the server's message.
            if(response.detail.size() == 0){
                tvNoData.setText(response.getMessage());
                tvNoData.setVisibility(View.VISIBLE);
                ivLogo.setVisibility(View.VISIBLE);
                llFav.setVisibility(View.GONE);
                llHome.setVisibility(View.GONE);
                llWork.setVisibility(View.GONE);
                tvFavourite.setVisibility(View.GONE);
                tvOtherFavourite.setVisibility(View.GONE);
                flList.setVisibility(View.GONE);

            }else{
                tvNoData.setVisibility(View.GONE);
                ivLogo.setVisibility(View.GONE);
                // Both rows are hidden first, so only a row with a matching entry in this response
                // becomes visible.
                llHome.setVisibility(View.GONE);
                llWork.setVisibility(View.GONE);
                if (favouriteList.size() != 0){
                    tvFavourite.setVisibility(View.VISIBLE);
                    llFav.setVisibility(View.VISIBLE);
                    // If two entries share fav_icon "1" or "2", the later one overwrites the row's
                    // tag and text.
                    for (int i = 0; i < favouriteList.size(); i++){
                        String fav_icon = favouriteList.get(i).fav_icon;
                        if(fav_icon.equalsIgnoreCase("1")){
                            llHome.setVisibility(View.VISIBLE);
                            llHome.setTag(favouriteList.get(i));
                            tvHomeLocation.setText(favouriteList.get(i).getP_favourite_place());
                        }else if (fav_icon.equalsIgnoreCase("2")){
                            llWork.setVisibility(View.VISIBLE);
                            llWork.setTag(favouriteList.get(i));
                            tvWorkLocation.setText(favouriteList.get(i).getP_favourite_place());
                        }

                    }

                }else {
                    tvFavourite.setVisibility(View.GONE);
                    llFav.setVisibility(View.GONE);
                }
                if (otherFavouriteList.size() != 0){
                    tvOtherFavourite.setVisibility(View.VISIBLE);
                    flList.setVisibility(View.VISIBLE);
                    // A new adapter is built over the new otherFavouriteList each time, keeping
                    // the click handler's indexes in step with the rows shown.
                    adapter = new FavouriteAdapter(getActivity(), otherFavouriteList);
                    lvFav.setAdapter(adapter);
                }else {
                    tvOtherFavourite.setVisibility(View.GONE);
                    flList.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            // The dialog is created once on first use and reused by later loads.
            if (progressDialog == null) {
                progressDialog = UiUtils.createProgressDialog(getContext());
            }
            progressDialog.show();
        } else {
            // Hiding before any dialog exists does nothing.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showError(int error, String msg) {
        String btnOk = getString(R.string.ok);
        String title = getString(R.string.info);
        boolean useToast = false;
        AlertDialogFragment.DialogActionListener callback = null;
        // 400 and 503 replace the message with a fixed string and show a bottom dialog, -11 shows
        // the given message in the dialog, and any other code shows the given message as a short
        // toast.
        switch (error) {
            // The dialog keeps the caller's msg and the default title and OK button.
            case -11:
                break;
            // The presenter sends 400 when the request fails outright.
            case 400:
                msg = getString(R.string.err_server);
                break;
            // The presenter sends 503 when the server answers with an error response.
            case 503:
                btnOk = getString(R.string.retry);
                msg = getString(R.string.err_network);
                // The retry button closes the dialog and asks the presenter to fetch again.
                callback = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(DialogFragment dialog) {
                        dialog.dismiss();
                        presenter.start();
                    }
                };
                break;
            default:
                useToast = true;
                break;
        }

        if (useToast) {
            UiUtils.showShortToast(getActivity(), msg);
        } else {
            // The callback is null for every code except 503, which gets the retry action.
            UiUtils.showBottomDialog(getActivity(), title, msg, btnOk, null, callback, null, true);
        }
    }


    @Override
    public void setPresenter(FavouritesPresenter presenter) {
        this.presenter = presenter;
    }

}
