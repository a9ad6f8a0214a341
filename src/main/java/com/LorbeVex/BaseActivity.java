/*
 * Base activity that attaches a context wrapped with the app's chosen language, so every subclass
 * inherits it.
 */
package com.LorbeVex;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = AppController.getInstance().wrapContext(newBase);
        super.attachBaseContext(newBase);
    }

}
