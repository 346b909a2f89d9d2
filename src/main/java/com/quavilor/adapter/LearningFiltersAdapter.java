/*
 * Shows one row per filter group, with a name and a cloud of tags for its values, and records the
 * picked values in each group's FilterObject. Tapping a tag toggles its text in selectedFilters,
 * allowing several picks for multi-selection groups and at most one otherwise, then redraws that
 * row's tags. The FilterObjects are changed in place, so the list returned by getList carries the
 * selections. For the AcademicCycles group a tap also hands the matching parse object to the
 * listener.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.childDevelopment.FilterObject;
import com.quavilor.listeners.ParseObjectListener;

import java.util.ArrayList;
import java.util.List;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

public class LearningFiltersAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Used only for AcademicCycles tag taps and called without a null check, so it must be set
     * before such a tap.
     */
    private ParseObjectListener onItemClickListener;

    List<FilterObject> list;

    public LearningFiltersAdapter(Context context, LayoutInflater layoutInflater, List<FilterObject> list){
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.list = list;
    }

    public void setOnItemClickListener(final ParseObjectListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;

    }

    public List<FilterObject> getList(){
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.learning_filter_item, viewGroup, false);
            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.name =
                    (TextView) convertView.findViewById(R.id.filterNameTv);

            viewHolder.tagView =
                    (TagView) convertView.findViewById(R.id.tag_view);

            convertView.setTag(viewHolder);

            // Attached once per inflated view; it reads filterObject from the holder at tap time,
            // since getView rebinds the holder to each new position.
            viewHolder.tagView.setOnTagClickListener(new OnTagClickListener() {
                @Override
                public void onTagClick(Tag tag, int position) {
                    // position here is the tapped tag's index in the TagView, not the list
                    // position of getView.
                    FilterObject filterObject = viewHolder.filterObject;
                    if (tag != null ) {
                        if(filterObject.selectedFilters == null)
                            filterObject.selectedFilters = new ArrayList<>();
                        if (filterObject.isMultiSelection) {
                            if (filterObject.selectedFilters.contains(tag.text)){
                                filterObject.selectedFilters.remove(tag.text);
                            } else {
                               filterObject.selectedFilters.add(tag.text);
                            }
                        } else {
                            // Single selection: tapping the picked value clears the group and
                            // tapping another replaces it. With B picked, tapping C leaves only C,
                            // and tapping B leaves none.
                            if (filterObject.selectedFilters.contains(tag.text)){
                                filterObject.selectedFilters = new ArrayList<>();
                            } else {
                                filterObject.selectedFilters = new ArrayList<>();
                                filterObject.selectedFilters.add(tag.text);
                            }
                        }
                        addTags(viewHolder, filterObject.filters, filterObject.selectedFilters);

                        if (filterObject.columnName.equals("AcademicCycles")) {
                            // The tag index picks from filtersParseObjects, which therefore has to
                            // run parallel to filters; the callback also fires when a value is
                            // deselected.
                            onItemClickListener.listViewCallback(filterObject.filtersParseObjects.get(position));
                        }


                    }
                }
            });
        }

        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        FilterObject filterObject = list.get(position);
        viewHolder.name.setText(filterObject.name);
        viewHolder.filterObject = filterObject;
        addTags(viewHolder, filterObject.filters, filterObject.selectedFilters);


        return convertView;
    }

    static class ViewHolder {
        protected TextView name;
        protected TagView tagView;
        protected FilterObject filterObject;

    }

    /**
     * Rebuilds every tag from filters: picked values are drawn black with white text and the rest
     * white with black text. A null selectedFilters means nothing is picked.
     */
    private void addTags(ViewHolder viewHolder, List<String> filters, List<String> selectedFilters) {
        viewHolder.tagView.removeAllTags();
        for (String columnValue : filters) {
            Tag tag = new Tag(columnValue);
            tag.radius = 10f;
            tag.layoutBorderSize = 1f;
            tag.tagTextSize = 12f;
            tag.layoutBorderColor = context.getResources().getColor(R.color.black);
            if (selectedFilters != null && selectedFilters.contains(columnValue)) {
                tag.layoutColor = context.getResources().getColor(R.color.black);
                tag.tagTextColor = context.getResources().getColor(R.color.white);
            } else {
                tag.layoutColor = context.getResources().getColor(R.color.white);
                tag.tagTextColor = context.getResources().getColor(R.color.black);
            }
            viewHolder.tagView.addTag(tag);
        }
    }

}
