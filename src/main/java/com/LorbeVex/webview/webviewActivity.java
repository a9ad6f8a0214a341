/*
 * Shows caller-supplied HTML in a WebView beneath a header picked from two string resources. start
 * packs the HTML and a title code into the intent. onCreate reads them back, sets the header and
 * renders the page.
 */
package com.LorbeVex.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.FontTextView;

public class webviewActivity extends BaseActivity {
    private WebView webView;
    private ImageView backButton;
    private FontTextView headerText;
    private String webviewContent;
    /**
     * title is a code, not a resource id: 77 selects the terms-and-conditions header and any other
     * value selects the policy header.
     */
    public static void start(Activity activity,String content,int title) {
        Intent intent = new Intent(activity, webviewActivity.class);
        intent.putExtra("webviewResponse", content);
        intent.putExtra("title", title);
        UiUtils.startActivityWithTransition(intent, activity);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        backButton = (ImageView) findViewById(R.id.iv_back);
        webView = (WebView) findViewById(R.id.webview);
        headerText = (FontTextView) findViewById(R.id.headerTxt);
        // A missing extra defaults to 77, so an intent without a title shows the terms header.
        int title= getIntent().getIntExtra("title",77);
        if(title==77){
            headerText.setText(getString(R.string.termcond));
        }else{
            headerText.setText(getString(R.string.policy));
        }
        webviewContent = getIntent().getStringExtra("webviewResponse");
        // With the assets folder as the base URL, relative links and images in the HTML resolve
        // against files bundled in assets.
        webView.loadDataWithBaseURL("file:///android_asset/",webviewContent,"text/html","UTF-8",null);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
