/*
 * Shows each category or activity as a single text row holding its name, read from a list field
 * that setList can swap out.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.childDevelopment.CategoryOrActivityDetails;

import java.util.List;

public class CategoryOrActivityListAdapter extends ArrayAdapter<CategoryOrActivityDetails>{
    private List<CategoryOrActivityDetails> list;
    private final LayoutInflater layoutInflater;
    private Context context;

    public CategoryOrActivityListAdapter(Context context, LayoutInflater layoutInflater, List<CategoryOrActivityDetails> list) {
        super(context, R.layout.learning_category_item, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
        this.context = context;
    }

    public List<CategoryOrActivityDetails> getList() {
        return list;
    }

    /**
     * Only replaces the reference and does not call notifyDataSetChanged, so the caller must do
     * that before the list view shows the new items; the list handed to the ArrayAdapter
     * constructor stays as it was.
     */
    public void setList(List<CategoryOrActivityDetails> list) {
        this.list = list;
    }

    /**
     * The count and items come from the list field rather than from the superclass, so they follow
     * setList.
     */
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CategoryOrActivityDetails getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CategoryOrActivityDetails categoryOrActivityDetails = list.get(position);

        // A new row is inflated for every position, ignoring convertView.
        convertView = layoutInflater.inflate(R.layout.learning_category_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.categoryName = (TextView) convertView.findViewById(R.id.categoryName);
        convertView.setTag(holder);

        ViewHolder initholder = (ViewHolder) convertView.getTag();
        CategoryOrActivityDetails model = list.get(position);
        initholder.categoryName.setText(model.categoryOrActivityName);
        return convertView;
    }

    static class ViewHolder {
        private TextView categoryName;
    }
}
