/*
 * Lists plain strings, one per row, each shown as the text of a category item row. getCount,
 * getItem and getView all read the list field, which setList replaces.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavilor.R;

import java.util.List;

public class DiaryMenuListAdapter extends ArrayAdapter<String> {
    private List<String> list;
    private Context context;

    private final LayoutInflater layoutInflater;

    public DiaryMenuListAdapter(Context context, LayoutInflater layoutInflater, List<String> list) {
        super(context,R.layout.learning_category_item,list);
        this.layoutInflater=layoutInflater;
        this.list = list;
        this.context = context;
    }

    public List<String> getList(){
        return list;
    }

    /**
     * Only the reference changes, and the next count and redraw use the new list.
     */
    public void setList(List<String> list){
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = list.get(position);
        // convertView is ignored, so each position gets a newly inflated row, and the holder
        // stored in its tag is never reused.
        View rowView=layoutInflater.inflate(R.layout.learning_category_item, parent, false);
        final DiaryMenuListAdapter.ViewHolder viewHolder=new DiaryMenuListAdapter.ViewHolder();
        viewHolder.categoryName=(TextView)rowView.findViewById(R.id.categoryName);
        rowView.setTag(viewHolder);
        ViewHolder holder=(ViewHolder)rowView.getTag();
        holder.categoryName.setText(item);

        return rowView;
    }

    static class ViewHolder {
        private TextView categoryName;
    }
}
