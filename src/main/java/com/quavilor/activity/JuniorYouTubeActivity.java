/*
 * Shows a YouTube video by loading its URL into a JavaScript-enabled WebView, optionally with a
 * Share button below that sends the same URL as plain text through the system chooser. The
 * WebView's onPause, onResume and destroy follow the activity's lifecycle so the page is paused in
 * the background and released on exit.
 */
package com.quavilor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Plays the YouTube video of extra "YOUTUBE_URL" (a YouTube link or a bare video id) in a WebView;
 * with "isShare" it offers to share the link.
 */
public class JuniorYouTubeActivity extends JuniorBaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("YOUTUBE_URL");
        if (url == null || url.trim().length() == 0) {
            finish();
            return;
        }
        url = url.trim();
        final String videoUrl = url.contains("/") ? url : "https://www.youtube.com/embed/" + url;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFF000000);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the embedded player start without a tap inside the page.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // With a WebViewClient set, pages the player navigates to load inside this WebView instead
        // of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // Zero height with weight 1 makes the WebView take all the height the Share button leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        if (getIntent().getBooleanExtra("isShare", false)) {
            Button share = new Button(this);
            share.setText("Share");
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // Shares the resolved URL, so a bare id goes out as its embed link.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, videoUrl);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                }
            });
            LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            shareParams.gravity = Gravity.CENTER_HORIZONTAL;
            layout.addView(share, shareParams);
        }
        setContentView(layout);
        webView.loadUrl(videoUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null when onCreate finished early for a missing or blank URL, hence this check and the
        // ones below.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
