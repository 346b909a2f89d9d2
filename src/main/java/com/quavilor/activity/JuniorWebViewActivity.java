/*
 * Shows the page named by the "URL" intent extra in a WebView and tints the status bar on API 21
 * and later, using the "COLOR" extra with the pink resource as default. loadUrl turns on
 * JavaScript and file access, installs a client that shows the progress bar while a page loads and
 * hides it when the page finishes, then starts the load.
 */
package com.quavilor.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quavilor.R;

public class JuniorWebViewActivity extends JuniorBaseActivity {
    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_web_view);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressHorizontal);
        // Indeterminate, because no load percentage is tracked.
        progressBar.setIndeterminate(true);
        // Any exception from the color lookup or window call is logged, so the page still loads.
        try {
            int color = getIntent().getIntExtra("COLOR", getResources().getColor(R.color.pink));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadUrl(getIntent().getStringExtra("URL"));
    }

    public void loadUrl(String url) {
        progressBar.setVisibility(View.VISIBLE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);

        // Installed before loadUrl so the first page's start and finish events reach it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        webView.loadUrl(url);
    }
}
