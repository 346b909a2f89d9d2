/*
 * Shows a progress dialog whose content is an animated GIF with an optional message under it, in
 * place of the stock spinner. The constructors store the context, the message and a gifType.
 * onCreate sets the custom layout and picks one of two loading paths. A gifType of 1 loads a
 * drawable resource through GlideUtil into a plain ImageView. Any other value reads a GIF asset
 * into the GifImageView. show() starts the GifImageView animation only after the base show
 * succeeds, dismiss() stops it, and the static ctor helpers return an indeterminate dialog that
 * cannot be cancelled.
 */
package com.quavilor.customview;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavilor.R;
import com.quavilor.customview.gifimageview.GifImageView;
import com.quavilor.util.GlideUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * @description To make progress dialog with custom gif loading progress.
 * Use the MyCustomProgressDialog.show() method here.
 */
public class MyCustomProgressDialog extends ProgressDialog {

    /**
     * Defaults to empty, so the length checks in both loading paths work for constructors that
     * take no message, and no message view is bound.
     */
    private String progressString = "";
    /**
     * Only the value 1 selects the Glide path; the default 0 and every other value read the asset
     * GIF.
     */
    private int gifType = 0;
    private GifImageView gifImageView;
    private TextViewGotham progressmessage;
    /**
     * Kept for reading assets, building the resource URI and passing to GlideUtil.
     */
    private Context context;
    private ImageView imageView;

    public MyCustomProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyCustomProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public MyCustomProgressDialog(Context context, String progressString) {
        super(context);
        this.context = context;
        this.progressString = progressString;
    }

    public MyCustomProgressDialog(Context context, String progressString, int gifType) {
        super(context);
        this.context = context;
        this.progressString = progressString;
        this.gifType = gifType;
    }

    /**
     * Method to create progress dialog with custom loading
     */
    @SuppressWarnings("deprecation")
    public static ProgressDialog ctor(Context context) {
        // With this constructor the message stays empty, so onCreate shows only the animation.
        ProgressDialog dialog = new MyCustomProgressDialog(context);

        dialog.setIndeterminate(true);
        // The back key and outside taps cannot close the dialog; show() applies the same setting
        // again.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Method to create progress dialog with custom loading
     */
    @SuppressWarnings("deprecation")
    public static ProgressDialog ctor(Context context, String text) {
        ProgressDialog dialog = new MyCustomProgressDialog(context, text);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_custom_progress_dialog);
        // For example, a dialog built with gifType 2 still takes the asset path below.
        if (gifType == 1) {
            loadGifImageView();
        } else {
            loadGifImage();
        }
    }

    /**
     * To load gif loading image
     */
    private void loadGifImage() {
        try {
            InputStream assets = context.getAssets().open("junior_loading_icon.gif");
            // The buffer is sized from available() and filled with one read call, then handed
            // whole to the GifImageView.
            byte[] bytes = new byte[assets.available()];
            assets.read(bytes);
            assets.close();
            gifImageView = (GifImageView) findViewById(R.id.animation);
            gifImageView.setBytes(bytes);
            // With an empty message the text view keeps whatever visibility the layout gives it.
            if (progressString.length() > 0) {
                progressmessage = (TextViewGotham) findViewById(R.id.progressmessage);
                progressmessage.setText(progressString);
                progressmessage.setVisibility(View.VISIBLE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void loadGifImageView() {
        try {
            imageView = (ImageView) findViewById(R.id.gifImageView);
            gifImageView = (GifImageView) findViewById(R.id.animation);
            String path = String.valueOf("android.resource://" + context.getPackageName() + "/" + R.drawable.infinity_loading_gif);
            GlideUtil.loadImageGifWithSkipCaches(context, path, imageView);
            imageView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the view's layout space. The field is still set, so show() skips
            // loadGifImage and calls startAnimation on this hidden view.
            gifImageView.setVisibility(View.INVISIBLE);

            if (progressString.length() > 0) {
                // This path writes to a second message view, progressmessage2, not the one the
                // asset path uses.
                progressmessage = (TextViewGotham) findViewById(R.id.progressmessage2);
                progressmessage.setText(progressString);
                progressmessage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void show() {
        // If the base show throws, the error is logged and the method returns before it touches
        // the animation.
        try {
            super.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        setCancelable(false);
        // Dialog.show runs onCreate on first display, which normally binds this field; if it is
        // still null, the asset path is run here before the animation starts.
        if (gifImageView == null) {
            loadGifImage();
        }
        gifImageView.startAnimation();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dismiss() {
        try {
            // The animation is stopped after the window is dismissed, and any exception from
            // either step is logged and not rethrown.
            super.dismiss();
            if (gifImageView != null) {
                gifImageView.stopAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no effect unless a non-empty message was given at construction, because only then is the
     * message view bound.
     */
    public void setText(String text) {
        if (progressmessage != null) {
            progressmessage.setText(text);
        }
    }

    /**
     * Returns false before onCreate has bound the GIF view.
     */
    public boolean isAnimating() {
        if (gifImageView != null) {
            return gifImageView.isAnimating();
        }
        return false;
    }
}
