/*
 * Shows a thank-you screen whose only way out leads to the booking screen. The home button and the
 * back key both call goHome, which starts BookActivity and finishes this activity, so it does not
 * stay on the back stack.
 */
package com.LorbeVex.thankyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;

/**
 * Shown once a rating has been sent: it thanks the rider and goes back to the home screen.
 */
public class ThankYouActivity extends BaseActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, ThankYouActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_thank_you);
        findViewById(R.id.tv_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never simply closes the screen; it always goes home.
        goHome();
    }

    private void goHome() {
        BookActivity.start(this);
        finish();
    }
}
