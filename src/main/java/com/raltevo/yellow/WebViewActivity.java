/*
 * Full-screen web page: builds a WebView in code as the whole content view and loads the URL in
 * the intent's url extra.
 */
package com.raltevo.yellow;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
