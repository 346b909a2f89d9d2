// Stand-in for the MPAndroidChart charting library, which no registry here serves: only the members the app uses.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * A pie chart: one slice per entry, sized by its share of the total, with its label and its value
 * (as a percentage when percent values are on) written in the slice. It does not rotate.
 */
public class PieChart extends Chart<PieData> {
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private Typeface entryLabelTypeface;
    private boolean drawEntryLabels = true;
    private boolean usePercentValues;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEntryLabelColor(int color) { entryLabelColor = color; }
    public void setEntryLabelTextSize(float size) { entryLabelTextSize = size; }
    public void setEntryLabelTypeface(Typeface typeface) { entryLabelTypeface = typeface; }
    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    /**
     * Ignored in this stub, so the pie never turns; in MPAndroidChart this lets the user rotate
     * the pie by dragging.
     */
    public void setRotationEnabled(boolean enabled) { }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float legend = drawLegend(canvas, mData.getDataSets());
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getValue();
        }
        if (total <= 0f) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - legend;
        float radius = Math.min(width, height) / 2f - dp(4);
        float cx = getPaddingLeft() + width / 2f, cy = getPaddingTop() + height / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // The slice space is used here as degrees of arc, unlike MPAndroidChart, where it is a gap
        // in dp between slices.
        float gap = set.getSliceSpace() > 0 && set.getEntryCount() > 1 ? set.getSliceSpace() : 0f;
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = e.getValue() / total * 360f;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            // Slices are drawn to the centre with no hole, while MPAndroidChart draws a centre
            // hole by default.
            canvas.drawArc(oval, angle + gap / 2f, Math.max(sweep - gap, 0f), true, mPaint);

            double mid = Math.toRadians(angle + sweep / 2f);
            float tx = cx + (float) Math.cos(mid) * radius * 0.6f, ty = cy + (float) Math.sin(mid) * radius * 0.6f;
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            if (drawEntryLabels && e.getLabel() != null) {
                mTextPaint.setColor(entryLabelColor);
                mTextPaint.setTextSize(dp(entryLabelTextSize));
                mTextPaint.setTypeface(entryLabelTypeface);
                canvas.drawText(e.getLabel(), tx, ty, mTextPaint);
                ty += mTextPaint.getTextSize();
            }
            if (mData.isDrawValuesEnabled()) {
                mTextPaint.setColor(mData.getValueTextColor());
                mTextPaint.setTextSize(dp(mData.getValueTextSize()));
                mTextPaint.setTypeface(null);
                float value = usePercentValues ? e.getValue() / total * 100f : e.getValue();
                canvas.drawText(mData.getValueFormatter().getFormattedValue(value), tx, ty, mTextPaint);
            }
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            angle += sweep;
        }
    }
}
