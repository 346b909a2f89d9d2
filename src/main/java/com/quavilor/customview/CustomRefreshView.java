/*
 * Wraps a loading indicator, an image and a text view inflated from custom_refresh_icon.
 * showRefresh plays the bundled loading animation and makes the view visible. Both constructors
 * run the same inflation.
 */
package com.quavilor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavilor.R;
import com.quavilor.util.GlideUtil;

public class CustomRefreshView extends RelativeLayout {

    private TextViewGotham textViewGotham;
    private ImageView imageView;
    LayoutInflater mInflater;

    public CustomRefreshView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public CustomRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public void init() {
        mInflater.inflate(R.layout.custom_refresh_icon, this, true);
        imageView = (ImageView) findViewById(R.id.refresh_image_view);
        textViewGotham = (TextViewGotham) findViewById(R.id.refresh_text);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * This only replaces the field reference; the inflated child stays in the layout.
     */
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public TextViewGotham getTextViewGotham() {
        return textViewGotham;
    }

    public void setTextViewGotham(TextViewGotham textViewGotham) {
        this.textViewGotham = textViewGotham;
    }

    public void showRefresh() {
        String imageUrl = "android.resource://" + getContext().getPackageName() + "/" + R.drawable.junior_loading_icon;
        GlideUtil.loadImageGifWithSkipCaches(getContext(), imageUrl, imageView);
        setVisibility(View.VISIBLE);
    }
}
