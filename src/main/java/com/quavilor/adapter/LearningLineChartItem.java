package com.quavilor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

/**
 * A line chart row of the analytics screen: the ratings of up to three learning measures over the days,
 * one line each, named in the legend.
 */
public class LearningLineChartItem extends ChartItem {
    private static final int CHART_HEIGHT_DP = 250;

    private final LineData lineData;

    public LearningLineChartItem(LineData lineData, Context context) {
        this.lineData = lineData;
    }

    @Override
    public int getItemType() {
        return TYPE_LINECHART;
    }

    @Override
    public View getView(int position, View convertView, Context context) {
        LineChart chart;
        if (convertView instanceof LineChart) {
            chart = (LineChart) convertView;
        } else {
            chart = new LineChart(context);
            int height = (int) (CHART_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
            chart.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            chart.getDescription().setEnabled(false);
        }
        chart.setData(lineData);
        return chart;
    }
}
