/*
 * Keeps one Matrix for the picture and a scale relative to the fitted size, from 1 to 4. fitImage
 * resets both whenever the drawable or the view size changes. Pinch and double tap change them
 * through zoomBy, drags add translations, and every change passes through keepInside so the
 * picture is centred or edge to edge. onTouchEvent feeds both gesture detectors and tells the
 * parent whether it may take the touch.
 */
package com.quavilor.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for full-screen pictures: pinch or double tap to zoom, drag to pan while zoomed.
 * When not zoomed it leaves horizontal swipes to the parent pager.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix imageMatrix = new Matrix();
    private final RectF drawableRect = new RectF();
    private final RectF viewRect = new RectF();
    /**
     * Zoom relative to the fitted picture; 1 means fitted, and anything above 1 is treated as
     * zoomed.
     */
    private float scale = 1f;
    /**
     * Last pointer position, used to turn moves into drag deltas.
     */
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // If the super constructor calls this before the fields exist, the view then has zero
        // width, so fitImage returns before touching them.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits the picture and so drops any zoom.
        fitImage();
    }

    /** Centres the whole picture in the view, unzoomed. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        drawableRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        viewRect.set(0, 0, getWidth(), getHeight());
        imageMatrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(imageMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The requested scale is clamped to 1..4 and the factor is recomputed from it. At scale 3
        // a factor of 2 becomes 4/3, so the matrix stops at 4.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = newScale / scale;
        scale = newScale;
        imageMatrix.postScale(factor, factor, focusX, focusY);
        keepInside();
    }

    /** Keeps the picture centred when smaller than the view, and without gaps at the edges when larger. */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(rect);
        imageMatrix.postTranslate(correction(rect.left, rect.right, getWidth()),
                correction(rect.top, rect.bottom, getHeight()));
        setImageMatrix(imageMatrix);
    }

    private static float correction(float start, float end, float size) {
        if (end - start <= size) {
            // When the picture is smaller than the view, it is shifted to the centre: width 300 in
            // 1000 starting at 100 moves by 250 to start at 350.
            return (size - (end - start)) / 2 - start;
        }
        // When it is larger, whichever edge shows a gap is pulled back, start to 0 or end to size;
        // with no gap nothing moves.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags pan only when zoomed, with one finger and no pinch running, so a pinch
                // does not also pan.
                if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one finger of two lifts, tracking moves to the other so the next move delta
                // does not jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Unzoomed single-finger touches leave the parent free to intercept, such as a pager
        // swipe; zoom or a second finger keeps the touch here.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        return true;
    }
}
