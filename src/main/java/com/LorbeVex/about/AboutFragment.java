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


    private Dialog progressDialog;

    private ImageView backButton;
    private FontTextView rateAppText,likeFacebookText,followInstaText,termsText,privacyText,headingText;
    private String facebookUrl ,instaUrl;
    private AboutPresenter presenter;


    public static AboutFragment newInstance(){

        return new AboutFragment();
    }

    @Override
    public View f2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_about, container, false);
    }


    @Override
    public void z2(View view, Bundle savedInstanceState) {
        super.z2(view, savedInstanceState);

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
    public void W1(Bundle savedInstanceState) {
        super.W1(savedInstanceState);
        m3(true);
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = UiUtils.createProgressDialog(l1());
            }
            progressDialog.show();
        } else {
            if(progressDialog!=null)
                progressDialog.dismiss();
        }
    }

    @Override
    public void showError(int code, String message) {
        UiUtils.showShortToast(e1(), message);
    }


    @Override
    public void attachPresenter(AboutPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void v2() {
        super.v2();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void openWebPage(String url, int titleRes) {
        webviewActivity.start(e1(), url, titleRes);
    }

    @Override
    public void onClick(View view) {
        Intent socialIntent;
        switch (view.getId()){
            case R.id.iv_back:
                e1().onBackPressed();
                break;
            case R.id.tv_rateAppStore:
                final String appPackageName = e1().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;

            case R.id.tv_likefacebook:
                socialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                startActivity(socialIntent);
                break;
            case R.id.tv_followInsta:
                socialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(instaUrl));
                startActivity(socialIntent);
                break;

            case R.id.tv_termsCondition:
                presenter.openPage("terms-and-conditions",77);
                break;

            case R.id.tv_privacyPolicy:
                presenter.openPage("privacy-policy",78);
                break;
        }

    }
}
