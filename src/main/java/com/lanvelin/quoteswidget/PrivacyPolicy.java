/*
 * Shows the privacy policy page bundled in the app's assets in a WebView, which is made visible
 * once the page has loaded. Accepting stores "privacy" as "1" and closes the screen. MainActivity
 * only checks that this key is non-null, so any stored value counts as accepted.
 */
package com.lanvelin.quoteswidget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lanvelin.quoteswidget.classes.AppManager;

public class PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        Button acceptButton = findViewById(R.id.accept_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.writeLocally(AppManager.localStorage, "privacy", "1");
                // Closing returns to MainActivity, which was already built underneath.
                finish();
            }
        });

        WebView webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl("file:///android_asset/html/privacy.html");
    }
}
