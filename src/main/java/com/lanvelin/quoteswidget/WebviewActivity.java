/*
 * Shows the web page named by the "link" extra in a full-screen WebView. JavaScript, zoom and
 * wide-viewport fit are enabled. A progress dialog covers the load until the first progress
 * callback, and the close button ends the activity.
 */
package com.lanvelin.quoteswidget;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class WebviewActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);



        try {
            // If the action bar is missing, the resulting exception is caught and the page still
            // loads.
            getSupportActionBar().hide();

        } catch (Exception e) {
            e.printStackTrace();
        }



        final String url = getIntent().getStringExtra("link");
        WebView myWebView = findViewById(R.id.webview);

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        myWebView.getSettings().setBuiltInZoomControls(true);


        myWebView.getSettings().setAllowContentAccess(true);

        myWebView.getSettings().setEnableSmoothTransition(true);
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);

        myWebView.getSettings().setAppCacheEnabled(true);

        myWebView.getSettings().setSupportMultipleWindows(false);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        // This client is replaced by the one set further down, which is the one in effect.
        myWebView.setWebChromeClient(new WebChromeClient());


        final ProgressDialog nDialog;
        nDialog = new ProgressDialog(this);
        nDialog.setMessage("Loading..");
        nDialog.setTitle("Loading page");
        nDialog.setIndeterminate(false);
        // Cancelable, so the dialog can be dismissed by hand if progress never arrives.
        nDialog.setCancelable(true);
        nDialog.show();


        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every link followed is loaded in this same WebView, and returning true marks the
                // request as handled.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });


        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Dismisses on the first progress report, not at 100, so the dialog goes as soon
                // as loading starts to report.
                nDialog.dismiss();
            }
        });



        // Loaded after both clients are set so the initial load already triggers their callbacks.
        myWebView.loadUrl(url);


        LinearLayout closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
