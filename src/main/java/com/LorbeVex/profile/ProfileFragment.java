/*
 * Profile screen view that shows the user's picture, name, phone and email, lets the user edit and
 * save them, and opens the wallet, bookings and booking screens. The host injects the presenter
 * through setPresenter; onViewCreated binds views and click handlers, then onActivityCreated
 * starts the presenter, which fills the fields through showUserDetails. Tapping edit or finishing
 * a crop unlocks name and email and reveals save; saving hands the typed values to the presenter,
 * whose callbacks drive showProgress, showProfile and showError.
 */
package com.LorbeVex.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;
import com.LorbeVex.mybookings.MyBookingActivity;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.profile.model.data.ProfileResponse;
import com.LorbeVex.utils.ImageCacheKey;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.utils.preferences.PreferenceStore;
import com.LorbeVex.wallet.WalletActivity;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.widgets.FontEditText;
import com.LorbeVex.widgets.FontTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import jp.wasabeef.glide.transformations.BlurTransformation;

import java.io.File;

public class ProfileFragment extends Fragment implements ProfileView, View.OnClickListener {
    private ImageView backButton;
    private ImageView unfocusImageView;
    private ImageView profileImageView;
    private FontEditText nameEditText;
    private FontEditText phoneEditText;
    private FontEditText emailEditText;
    private ImageView editButton;
    private FontTextView saveButton;
    private FontTextView walletButton;
    private FontTextView myBookingsButton;
    private FontTextView bookRideButton;
    private FontTextView versionText;
    /**
     * Assigned through setPresenter; the save and crop paths use it without a null check, so it
     * must be set before the user can interact.
     */
    private ProfilePresenter presenter;

    /**
     * Created in onActivityCreated, so showProfile must not run before that callback.
     */
    private PreferenceStore preferences;
    /**
     * Built lazily on the first showProgress(true) and reused for later shows.
     */
    private Dialog progressDialog;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preferences = new PreferenceStore(getActivity());
        // Hides the keyboard for each of the three fields; the views exist here because
        // onViewCreated runs before onActivityCreated.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
        setHasOptionsMenu(true);
        // Guarded because the fragment can be attached without a presenter, in which case the
        // fields stay empty.
        if (presenter != null)
            presenter.start();
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null)
                progressDialog = UiUtils.createProgressDialog(getContext());
            progressDialog.show();
        } else {
            // Calling showProgress(false) before any show is a no-op because the dialog has not
            // been created yet.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Turns a code into either a short toast or a bottom dialog; for example the presenter's 503
     * becomes a dialog with a Retry button and the network error text, and -11 shows the given
     * message in an OK dialog.
     */
    @Override
    public void showError(int code, String message) {

        String action;
        action = getString(R.string.ok);
        // The caller's message is the default text; only the 400 and 503 cases replace it with a
        // fixed resource string.
        String msg = message;
        boolean isShortToast = true;
        // Stays null except for 503, so the other dialogs get no action listener.
        AlertDialogFragment.DialogActionListener fragmentListener = null;
        String title = getString(R.string.info);


        switch (code) {
            case -11:
                isShortToast = false;
                break;
            case -14:
                isShortToast = true;
                msg = message;
                break;
            case 400:
                isShortToast = false;
                msg = getString(R.string.err_server);
                break;
            case 503: {
                isShortToast = false;
                action = getString(R.string.retry);
                msg = getString(R.string.err_network);
                // The retry button hands the dialog to the listener, which calls dismiss() on it.
                fragmentListener = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(androidx.fragment.app.DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                break;
            }
            // Any unlisted code, such as the -1 and -88 used elsewhere, ends up as a short toast
            // of the given message.
            default: {
                isShortToast = true;

            }

        }
        if (isShortToast) {
            UiUtils.showShortToast(getActivity(), msg);
        } else {
            UiUtils.showBottomDialog(getActivity(), title, msg, action, null, fragmentListener, null, true);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_profile, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.iv_back);
        unfocusImageView = view.findViewById(R.id.iv_unfocus);
        profileImageView = view.findViewById(R.id.iv_profile);
        nameEditText = view.findViewById(R.id.edt_name);
        saveButton = view.findViewById(R.id.tv_save);
        editButton = view.findViewById(R.id.iv_edit);
        walletButton = view.findViewById(R.id.tv_wallet);
        myBookingsButton = view.findViewById(R.id.tv_myBookings);
        bookRideButton = view.findViewById(R.id.tv_bookRide);
        phoneEditText = view.findViewById(R.id.edt_phone);
        emailEditText = view.findViewById(R.id.edt_email);
        versionText = view.findViewById(R.id.tv_version);

        setClickListeners();
    }

    /**
     * Routes taps to onClick; the phone and email fields are not registered.
     */
    private void setClickListeners() {

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        walletButton.setOnClickListener(this);
        myBookingsButton.setOnClickListener(this);
        bookRideButton.setOnClickListener(this);
        nameEditText.setOnClickListener(this);
        editButton.setOnClickListener(this);

    }

    /**
     * Accepts Object because callers pass both a String URL and a cropped-image Uri; Glide loads
     * either.
     */
    private void loadProfileImage(Object url) {
        // Requests time out after 10 * 1000 = 10,000 milliseconds, the profile icon is shown while
        // loading and on error, and the ImageCacheKey signature forms part of Glide's cache key
        // for this load.
        RequestOptions requestOptions = new RequestOptions().signature(new ImageCacheKey(getActivity().getApplicationContext())).timeout(10 * 1000).error(R.drawable.ic_profile).placeholder(R.drawable.ic_profile);
        RequestBuilder<Drawable> thumbnail = Glide.with(getActivity().getApplicationContext()).load(url);
        thumbnail.apply(requestOptions);
        thumbnail.into(profileImageView);

        // blurred copy of the same image as the background
        requestOptions = RequestOptions.bitmapTransform(new BlurTransformation(25)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.splash).placeholder(R.drawable.splash);
        // Loaded with the fragment rather than the application context, so this request follows
        // the fragment's lifecycle.
        thumbnail = Glide.with(this).load(url);
        thumbnail.apply(requestOptions);
        thumbnail.into(unfocusImageView);
    }


    /**
     * Called after a successful save: stores what the fields currently contain rather than values
     * from the response, except that the image URL comes from the response, then reloads the image
     * and locks the form again.
     */
    @Override
    public void showProfile(ProfileResponse response) {
        preferences.putValue("Email", emailEditText.getText().toString());
        preferences.putValue("phoneNumber", phoneEditText.getText().toString());
        preferences.putValue("name", nameEditText.getText().toString());
        preferences.putValue("profile_image", response.getProfile_image());
        loadProfileImage(response.getProfile_image());
        nameEditText.setEnabled(false);
        emailEditText.setEnabled(false);
        phoneEditText.setEnabled(false);
        saveButton.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_wallet:
                WalletActivity.launch(getActivity(), 0.0d, false);
                break;
            case R.id.tv_bookRide: {
                BookActivity.start(getActivity());
                break;
            }
            case R.id.tv_myBookings: {
                MyBookingActivity.launch(getActivity());
                break;
            }
            case R.id.iv_back: {
                getActivity().onBackPressed();
                break;
            }
            case R.id.iv_profile: {
                openImageCropper();
                break;
            }
            // Name and email become editable while phone stays locked, so a save always resends
            // the phone number shown.
            case R.id.iv_edit: {
                nameEditText.setEnabled(true);
                emailEditText.setEnabled(true);
                phoneEditText.setEnabled(false);
                saveButton.setVisibility(View.VISIBLE);
                showError(-14, getString(R.string.edit_enable));
                break;
            }
            case R.id.tv_save: {
                // Without a connection no request is made and the network error screen opens
                // instead.
                if (AppController.isNetworkConnected(getActivity()))
                    presenter.updateProfile(nameEditText.getText().toString(), phoneEditText.getText().toString(), emailEditText.getText().toString());
                else
                    NetWorkErrorActivity.launch(getActivity());
                break;
            }
        }
    }

    @Override
    public void showUserDetails(String image, String name, String phone, String email, String lastname, String salutation) {

        // image is the value passed in from the intent; a failing load falls back to the profile
        // icon set in loadProfileImage.
        loadProfileImage(image);
        nameEditText.setText(name);
        phoneEditText.setText(phone);
        emailEditText.setText(email);
        try {
            // The version label is built from the package's versionName; if the package lookup
            // throws, the label keeps its layout text.
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionText.setText(getString(R.string.version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(ProfilePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Opens the cropper with its output sent to the capture Uri; a null Uri means nothing happens.
     */
    private void openImageCropper() {
        Uri photoUri = CropImage.getCaptureImageOutputUri(getContext());
        if (photoUri != null) {
            File file = new File(photoUri.getPath());
            // Deletes any file left at that path from an earlier pick before the cropper writes
            // there.
            if (file.exists()) {
                file.delete();
            }
            CropImage.ActivityBuilder builder = CropImage.activity();
            builder.setCropShape(CropImageView.CropShape.RECTANGLE);
            builder.setGuidelines(CropImageView.Guidelines.ON);
            builder.setOutputUri(photoUri);
            // Started with the activity, not this fragment, so the result goes to
            // ProfileActivity.onActivityResult, which forwards it here.
            builder.start(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult", requestCode + "*********" + resultCode);

        // 203: crop request, 204: crop error result
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            // On success the cropped image is previewed, its file handed to the presenter for
            // encoding at the next save, and the form unlocked as in edit mode.
            if (resultCode == Activity.RESULT_OK) {
                loadProfileImage(result.getUri());
                presenter.setImageFile(new File(result.getUri().getPath()));
                nameEditText.setEnabled(true);
                emailEditText.setEnabled(true);
                phoneEditText.setEnabled(false);
                saveButton.setVisibility(View.VISIBLE);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                showError(-88, getString(R.string.err_image));
            }
        }
    }
}
