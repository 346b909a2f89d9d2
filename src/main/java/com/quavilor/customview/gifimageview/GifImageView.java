/*
 * Decodes the bytes once with Movie. If that gives a sized animation, onMeasure and onDraw size
 * and paint the current frame themselves, scaled to fit and centred; otherwise the bytes go to the
 * ordinary ImageView as a bitmap. While animating, each draw schedules the next, so startAnimation
 * only sets a flag and resets the clock and stopAnimation only clears the flag.
 */
package com.quavilor.customview.gifimageview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that plays an animated GIF given as bytes (loading spinners).
 * Falls back to the first frame when the bytes are not an animation.
 */
public class GifImageView extends ImageView {

    private Movie movie;
    private long movieStart;
    private boolean animating;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        // Null or empty bytes clear the movie but leave any bitmap already shown.
        movie = null;
        if (bytes != null && bytes.length > 0) {
            Movie decoded = Movie.decodeByteArray(bytes, 0, bytes.length);
            if (decoded != null && decoded.width() > 0 && decoded.height() > 0) {
                movie = decoded;
                // Movie cannot draw on a hardware canvas
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                setImageDrawable(null);
            } else {
                setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        }
        // Zero means the next onDraw takes its own time as the start.
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    public void startAnimation() {
        animating = true;
        movieStart = 0;
        invalidate();
    }

    public void stopAnimation() {
        animating = false;
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The natural size is the movie's pixels plus padding, which resolveSize fits to the
        // parent's constraints.
        int width = resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A zero duration, as with a one-frame GIF, falls back to 1000 ms so the modulo never
        // divides by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // The frame time wraps: 2500 ms after the start with a 1000 ms movie shows the frame at
        // 500. When not animating, the first frame is shown.
        movie.setTime(animating ? (int) ((now - movieStart) % duration) : 0);

        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Fit-centre: 200x100 available for a 50x50 movie gives scale 2 and a left offset of (200
        // - 100) / 2 = 50.
        float scale = Math.min(availableWidth / movie.width(), availableHeight / movie.height());
        canvas.save();
        canvas.translate(getPaddingLeft() + (availableWidth - movie.width() * scale) / 2,
                getPaddingTop() + (availableHeight - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();

        if (animating) {
            // A redraw is requested each frame only while animating, so stopAnimation ends the
            // loop at the next draw.
            postInvalidateOnAnimation();
        }
    }
}
