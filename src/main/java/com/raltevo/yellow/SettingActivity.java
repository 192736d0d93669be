package com.raltevo.yellow;

import android.content.Intent;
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

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_privacy:
                showWeb("https://www.vendor-one.example/app-privacy-policy");
                break;
            case R.id.tv_teams:
                showWeb("https://www.vendor-two.example/app-terms-of-use");
                break;
            default:
                break;
        }
    }

    private void showWeb(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
