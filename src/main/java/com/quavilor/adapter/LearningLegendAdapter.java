/*
 * Shows a list of LearningLegend images, one legend_list_item row per entry. Each image is loaded
 * from getLearningLegendUriPath through GlideUtil, with loding_image passed as both trailing
 * drawables. getCount, getItem and getView read the list kept in this adapter's own field rather
 * than the ArrayAdapter's storage.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quavilor.R;
import com.quavilor.model.LearningLegend;
import com.quavilor.util.GlideUtil;

import java.util.List;

public class LearningLegendAdapter extends ArrayAdapter<LearningLegend> {

    private final LayoutInflater layoutInflater;
    private List<LearningLegend> list;
    private Context context;

    public LearningLegendAdapter(Context context, LayoutInflater layoutInflater, List<LearningLegend> list) {
        super(context, R.layout.legend_list_item, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
        this.context = context;
    }

    public List<LearningLegend> getList() {
        return list;
    }

    /**
     * Replaces only this adapter's field, not the list given to super, and does not notify, so
     * call notifyDataSetChanged afterwards.
     */
    public void setList(List<LearningLegend> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public LearningLegend getItem(int position) {
        return list.get(position);
    }

    static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row and ignores the recycled view, so the image load runs again
        // on every bind.
        view = layoutInflater.inflate(R.layout.legend_list_item, viewGroup, false);
        final LearningLegendAdapter.ViewHolder viewHolder = new LearningLegendAdapter.ViewHolder();
        viewHolder.imageView = (ImageView) view.findViewById(R.id.custom_image_view);
        viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.image_progress);

        GlideUtil.ImageLoad(context,list.get(i).getLearningLegendUriPath(),viewHolder.imageView,R.drawable.loding_image,R.drawable.loding_image);
        return view;
    }


}
