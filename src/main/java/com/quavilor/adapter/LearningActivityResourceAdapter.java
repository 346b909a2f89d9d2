/*
 * Shows Parse objects in a RecyclerView, one name label per row, and reports a tapped row's object
 * id through an optional callback. Each tap reads the callback field when it fires, not when the
 * row was bound, so the callback can be set or replaced after rows are on screen.
 */
package com.quavilor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavilor.R;
import com.quavilor.activity.childDevelopment.ActivityContentObject;
import com.quavilor.listeners.ObjectIdListener;
import com.parse.ParseObject;

import java.util.List;

/**
 * The resources (files) of a learning activity, in a row by name; tapping one passes its id to the listener.
 */
public class LearningActivityResourceAdapter extends RecyclerView.Adapter<LearningActivityResourceAdapter.ViewHolder> {
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final List<ParseObject> resourceObjects;
    private ObjectIdListener onItemClickListener;

    public LearningActivityResourceAdapter(Context context, LayoutInflater layoutInflater, Activity activity,
                                           List<ParseObject> resourceObjects, ActivityContentObject activityContentObject) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.resourceObjects = resourceObjects;
    }

    /**
     * Can be called at any time, since the click handlers read this field on each tap; null makes
     * taps do nothing.
     */
    public void setOnItemClickListener(ObjectIdListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.learning_category_item, parent, false);
        // The inflated root gets wrap-content size in both directions as RecyclerView layout
        // params, replacing the params it had.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ParseObject resource = resourceObjects.get(position);
        holder.name.setText(resource.getString("name"));
        holder.name.setTextColor(context.getResources().getColor(R.color.pink));
        // A new listener is set on every bind, so a recycled row reports the object now at its
        // position, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.listViewCallback(resource.getObjectId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return resourceObjects == null ? 0 : resourceObjects.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.categoryName);
        }
    }
}
