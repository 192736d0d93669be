/*
 * Settings screen that shows the build's version name and opens the privacy or terms page when one
 * of its links is clicked.
 */
package com.raltevo.yellow;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText("Version " + BuildConfig.VERSION_NAME);
    }

    /**
     * Picks the page by the clicked view's id and opens both through SubscriptionActivity.showWeb;
     * any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_privacy:
                SubscriptionActivity.showWeb(this, SubscriptionActivity.PRIVACY_URL);
                break;
            case R.id.tv_teams:
                SubscriptionActivity.showWeb(this, SubscriptionActivity.TERMS_URL);
                break;
            default:
                break;
        }
    }
}
