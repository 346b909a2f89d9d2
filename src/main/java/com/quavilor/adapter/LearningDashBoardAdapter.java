/*
 * Feeds an adapter view from a list of LearningCategory objects, with the category name as each
 * cell's only content and the position as its id.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.model.LearningCategory;

import java.util.List;

/**
 * Cells of the learning dashboard grid: one learning category each, by name.
 */
public class LearningDashBoardAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    private final List<LearningCategory> learningCategories;

    public LearningDashBoardAdapter(Context context, LayoutInflater layoutInflater, List<LearningCategory> learningCategories) {
        this.layoutInflater = layoutInflater;
        this.learningCategories = learningCategories;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so the view asks getItem and getView for no position.
        return learningCategories == null ? 0 : learningCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return learningCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id stays with a place in the grid, not with a category, when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled cell keeps its inflated layout; only its name text is replaced.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.learning_category_item, parent, false);
        }
        TextView categoryName = (TextView) view.findViewById(R.id.categoryName);
        categoryName.setText(learningCategories.get(position).getLearningCategoryName());
        return view;
    }
}
