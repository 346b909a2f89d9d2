/*
 * onCreate picks one source from the extras in a fixed order. It either adds a web view alone or
 * hands a ParseObject to showProduct, and it finishes the activity when no source is usable.
 * showProduct puts a scrolling block of image, texts and an optional file button into the root
 * layout, and when the object has a url it adds a web view under that block. Both go into the same
 * vertical root, so their layout weights split the screen between them. addText skips empty text,
 * and dp converts dp values to pixels.
 */
package com.quavilor.activity.marketplaceAndPublications;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.util.GlideUtil;

/**
 * Shows one marketplace product or story: the object given as "PRODUCT_OBJECT" or "CONTENT_OBJECT", the one
 * named by "CONTENT_TABLE_NAME" and "CONTENT_OBJECT_ID" (from a notification), or only the web page "testURL"
 * (story preview). A story's link opens in the page, its attached file in another app.
 */
public class JuniorMarketplaceProductDetailsActivity extends JuniorBaseActivity {

    /**
     * Vertical root; showProduct and addWebView append to it, and the weights they pass decide how
     * the height is shared.
     */
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        // testURL wins over every object extra, then PRODUCT_OBJECT over CONTENT_OBJECT, then the
        // table name and id pair.
        if (extras.getString("testURL") != null) {
            addWebView(extras.getString("testURL"));
        } else if (extras.get("PRODUCT_OBJECT") != null) {
            showProduct((ParseObject) extras.get("PRODUCT_OBJECT"));
        } else if (extras.get("CONTENT_OBJECT") != null) {
            showProduct((ParseObject) extras.get("CONTENT_OBJECT"));
        } else if (extras.getString("CONTENT_TABLE_NAME") != null && extras.getString("CONTENT_OBJECT_ID") != null) {
            // The fetch runs in the background, and the screen stays empty until it returns; a
            // missing object and an error both close the activity.
            ParseQuery.getQuery(extras.getString("CONTENT_TABLE_NAME")).getInBackground(extras.getString("CONTENT_OBJECT_ID"),
                    new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if (object != null) {
                                showProduct(object);
                            } else {
                                finish();
                            }
                        }
                    });
        } else {
            finish();
        }
    }

    private void showProduct(ParseObject product) {
        ScrollView scrollView = new ScrollView(this);
        LinearLayout details = new LinearLayout(this);
        details.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        details.setPadding(padding, padding, padding, padding);
        scrollView.addView(details);
        String url = product.getString("url");
        // With a url the details take only their own height and the web view below takes the rest;
        // without one, a height of 0 with weight 1 lets the scroll view fill the screen.
        layout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                url != null ? LinearLayout.LayoutParams.WRAP_CONTENT : 0, url != null ? 0 : 1));

        // previewImage is preferred and icon is the fallback; with neither, no image view is
        // added.
        ParseFile image = product.getParseFile("previewImage") != null ? product.getParseFile("previewImage") : product.getParseFile("icon");
        if (image != null) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            details.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            GlideUtil.loadImageWithCaches(this, image.getUrl(), imageView);
        }
        addText(details, product.getString("title"), 20);
        // Reads subtitle first and subTitle when that is null, so either spelling of the column is
        // shown.
        addText(details, product.getString("subtitle") != null ? product.getString("subtitle") : product.getString("subTitle"), 16);
        addText(details, product.getString("description"), 16);

        final ParseFile file = product.getParseFile("file");
        if (file != null) {
            Button open = new Button(this);
            open.setText("Open file");
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW with the file's URL hands the file to another app to open.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(file.getUrl())));
                }
            });
            details.addView(open);
        }
        if (url != null) {
            addWebView(url);
        }
    }

    private void addWebView(String url) {
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 gives the web view whatever height the other children leave.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        webView.loadUrl(url);
    }

    private void addText(LinearLayout parent, String text, int sizeSp) {
        // Null or empty text adds no view, so absent columns leave no gaps.
        if (text != null && text.length() > 0) {
            TextView textView = new TextView(this);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            textView.setPadding(0, dp(4), 0, dp(4));
            parent.addView(textView);
        }
    }

    private int dp(int value) {
        // Truncates, e.g. 4 dp at density 1.5 is 6 px, and 16 dp at 2.625 is 42 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
