/*
 * Hosts the notification list screen: it inflates a container layout, builds the list fragment,
 * connects a presenter to that fragment with a network-backed data source, and places the fragment
 * in the container.
 */
package com.LorbeVex.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.utils.UiUtils;

public class NotificationActivity extends BaseActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, NotificationActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);
        NotificationFragment fragment = NotificationFragment.newInstance();
        NotificationDataSource dataSource = new NotificationDataSourceImpl();
        // The presenter is not stored here; its constructor registers itself on the fragment,
        // which holds the only reference.
        new NotificationPresenterImpl(dataSource, fragment);
        UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
    }
}
