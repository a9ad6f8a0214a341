/*
 * About page screen that shows a heading and turns taps into actions. View references are bound in
 * onViewCreated. onResume then asks the presenter to start, which calls showInfo to set the
 * heading and store the two social URLs used by later taps. onClick handles the store, social and
 * legal-page taps; legal pages go through the presenter, which drives the progress dialog, error
 * toasts and openWebPage.
 */
package com.LorbeVex.about;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.LorbeVex.R;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.webview.webviewActivity;
import com.LorbeVex.widgets.FontTextView;

public class AboutFragment extends Fragment implements AboutView, View.OnClickListener {


    /**
     * Created lazily on the first showProgress(true) and reused after that.
     */
    private Dialog progressDialog;

    private ImageView backButton;
    private FontTextView rateAppText,likeFacebookText,followInstaText,termsText,privacyText,headingText;
    /**
     * Filled by showInfo; null until the presenter has started.
     */
    private String facebookUrl ,instaUrl;
    private AboutPresenter presenter;


    public static AboutFragment newInstance(){

        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_about, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = view.findViewById(R.id.iv_back);
        headingText = view.findViewById(R.id.headingTxt);
        rateAppText = view.findViewById(R.id.tv_rateAppStore);
        likeFacebookText = view.findViewById(R.id.tv_likefacebook);
        followInstaText = view.findViewById(R.id.tv_followInsta);
        termsText = view.findViewById(R.id.tv_termsCondition);
        privacyText = view.findViewById(R.id.tv_privacyPolicy);
        setClickListeners();

    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        rateAppText.setOnClickListener(this);
        likeFacebookText.setOnClickListener(this);
        followInstaText.setOnClickListener(this);
        termsText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
    }

    @Override
    public void showInfo(String  about,String facebook_share, String insta_share) {
        headingText.setText(about);
        facebookUrl = facebook_share;
        instaUrl = insta_share;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks the fragment manager to keep this instance when the host activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = UiUtils.createProgressDialog(getContext());
            }
            progressDialog.show();
        } else {
            // Hiding before any dialog exists does nothing.
            if(progressDialog!=null)
                progressDialog.dismiss();
        }
    }

    @Override
    public void showError(int code, String message) {
        // Only the message is shown; the code is not used here.
        UiUtils.showShortToast(getActivity(), message);
    }


    @Override
    public void setPresenter(AboutPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is null until one registers. onResume runs after onViewCreated, so the
        // views that showInfo writes to are already bound.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void openWebPage(String url, int titleRes) {
        // Delegates to the web view screen, passing the url and title id unchanged.
        webviewActivity.start(getActivity(), url, titleRes);
    }

    @Override
    public void onClick(View view) {
        Intent socialIntent;
        switch (view.getId()){
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.tv_rateAppStore:
                final String appPackageName = getActivity().getPackageName();
                try {
                    // Tries the store app's market: scheme first; if no activity handles it, the
                    // ActivityNotFoundException path opens the store's web page for the same
                    // package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;

            case R.id.tv_likefacebook:
                // Opens whatever app handles the URL stored by showInfo.
                socialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                startActivity(socialIntent);
                break;
            case R.id.tv_followInsta:
                socialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(instaUrl));
                startActivity(socialIntent);
                break;

            case R.id.tv_termsCondition:
                // Passes a page slug and a fixed number to the presenter, which loads the page
                // content and then opens it.
                presenter.openPage("terms-and-conditions",77);
                break;

            case R.id.tv_privacyPolicy:
                presenter.openPage("privacy-policy",78);
                break;
        }

    }
}
