// Stand-in for the MPAndroidChart charting library, which no registry here serves: only the members the app uses.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

/**
 * A radar chart: a web of one spoke per entry and rings, each spoke labelled through the x axis' formatter,
 * and each data set as a polygon (filled when asked), from the centre (0) to the largest value.
 */
public class RadarChart extends Chart<RadarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private float webLineWidth = 2.5f;
    private float webLineWidthInner = 1.5f;
    private int webColor = Color.rgb(122, 122, 122);
    private int webColorInner = Color.rgb(122, 122, 122);
    private int webAlpha = 150;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getYAxis() { return yAxis; }
    public void setWebLineWidth(float width) { webLineWidth = width; }
    public void setWebLineWidthInner(float width) { webLineWidthInner = width; }
    public void setWebColor(int color) { webColor = color; }
    public void setWebColorInner(int color) { webColorInner = color; }
    public void setWebAlpha(int alpha) { webAlpha = alpha; }

    @Override
    protected void drawData(Canvas canvas) {
        int count = 0;
        float max = 0f;
        for (IRadarDataSet set : mData.getDataSets()) {
            count = Math.max(count, set.getEntryCount());
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getValue());
            }
        }
        if (count == 0) {
            return;
        }
        if (max <= 0f) {
            max = 1f;
        }
        float legend = drawLegend(canvas, mData.getDataSets());
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - legend;
        float cx = getPaddingLeft() + width / 2f, cy = getPaddingTop() + height / 2f;
        float radius = Math.min(width, height) / 2f - dp(xAxis.getTextSize()) * 2f;
        float step = 360f / count;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(webColor);
        mPaint.setAlpha(webAlpha);
        mPaint.setStrokeWidth(dp(webLineWidth));
        for (int i = 0; i < count; i++) {
            canvas.drawLine(cx, cy, x(cx, radius, step * i), y(cy, radius, step * i), mPaint);
        }
        mPaint.setColor(webColorInner);
        mPaint.setAlpha(webAlpha);
        mPaint.setStrokeWidth(dp(webLineWidthInner));
        int rings = Math.max(yAxis.getLabelCount() - 1, 1);
        for (int r = 1; r <= rings; r++) {
            canvas.drawPath(polygon(cx, cy, radius * r / rings, count, step), mPaint);
        }

        for (IRadarDataSet set : mData.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                // The radius here is the value over the largest value, with the centre at 0;
                // MPAndroidChart instead scales between the y axis minimum and maximum, so axis
                // limits have no effect on this stub's shape.
                float rr = set.getEntryForIndex(i).getValue() / max * radius;
                if (i == 0) {
                    path.moveTo(x(cx, rr, 0f), y(cy, rr, 0f));
                } else {
                    path.lineTo(x(cx, rr, step * i), y(cy, rr, step * i));
                }
            }
            path.close();
            if (set.isDrawFilledEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, mPaint);
            if (mData.isDrawValuesEnabled()) {
                mTextPaint.setColor(mData.getValueTextColor());
                mTextPaint.setTextSize(dp(mData.getValueTextSize()));
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    float value = set.getEntryForIndex(i).getValue();
                    float rr = value / max * radius;
                    canvas.drawText(mData.getValueFormatter().getFormattedValue(value),
                            x(cx, rr, step * i), y(cy, rr, step * i) - dp(2), mTextPaint);
                }
            }
        }

        // Only spoke labels are drawn; this stub never draws the y axis value labels along the
        // web, which MPAndroidChart draws by default.
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            mTextPaint.setColor(xAxis.getTextColor());
            mTextPaint.setTextSize(dp(xAxis.getTextSize()));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float lr = radius + dp(xAxis.getTextSize());
            for (int i = 0; i < count; i++) {
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(i),
                        x(cx, lr, step * i), y(cy, lr, step * i) + dp(xAxis.getTextSize()) / 2f, mTextPaint);
            }
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    private Path polygon(float cx, float cy, float r, int count, float step) {
        Path path = new Path();
        path.moveTo(x(cx, r, 0f), y(cy, r, 0f));
        for (int i = 1; i < count; i++) {
            path.lineTo(x(cx, r, step * i), y(cy, r, step * i));
        }
        path.close();
        return path;
    }

    private static float x(float cx, float r, float angle) {
        return cx + (float) (r * Math.sin(Math.toRadians(angle)));
    }

    private static float y(float cy, float r, float angle) {
        return cy - (float) (r * Math.cos(Math.toRadians(angle)));
    }
}
