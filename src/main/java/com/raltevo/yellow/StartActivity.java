/*
 * Start screen whose one button leads on to the subscription offer.
 */
package com.raltevo.yellow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                startActivity(new Intent(this, SubscriptionActivity.class));
                // Finishing takes the start screen off the back stack, so Back from the offer
                // doesn't return to it.
                finish();
                break;
            default:
                break;
        }
    }
}
