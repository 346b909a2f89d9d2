/*
 * Keeps a checked flag for each position, separate from the KeyValue list, and shows it in
 * CheckedTextView rows. Every flag starts false at construction. toggleChecked flips one flag and
 * refreshes the list. getCheckedItemPositions and getCheckedItems collect the checked entries in
 * ascending position order.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.quavilor.R;
import com.quavilor.model.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiChoiceAdapter extends ArrayAdapter<KeyValue> {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<KeyValue> keyValues;
    /**
     * Keyed by position 0 to n-1 and filled once in the constructor; later changes to keyValues do
     * not add keys.
     */
    private HashMap<Integer, Boolean> myChecked = new HashMap<>();

    public MultiChoiceAdapter(Context context, LayoutInflater layoutInflater, List<KeyValue> keyValues) {
        super(context, R.layout.class_add_member_list_item_child, keyValues);

        this.context = context;
        this.layoutInflater = layoutInflater;
        this.keyValues = keyValues;

        for (int i = 0; i < this.keyValues.size(); i++) {
            myChecked.put(i, false);
        }

    }

    public void toggleChecked(int position) {
        // The position must already be a key; a missing key yields null, which throws
        // NullPointerException when unboxed here.
        if (myChecked.get(position)) {
            myChecked.put(position, false);
        } else {
            myChecked.put(position, true);
        }

        notifyDataSetChanged();
    }


    public List<Integer> getCheckedItemPositions() {
        List<Integer> checkedItemPositions = new ArrayList<>();

        // Walks keys 0 to size-1, which relies on the keys being contiguous from 0. Example: flags
        // {0:false, 1:true, 2:true} give [1, 2].
        for (int i = 0; i < myChecked.size(); i++) {
            if (myChecked.get(i)) {
                checkedItemPositions.add(i);
            }
        }

        return checkedItemPositions;
    }

    public List<KeyValue> getCheckedItems() {
        List<KeyValue> items = new ArrayList<>();

        // Uses the same position order as getCheckedItemPositions, so both results line up index
        // for index.
        for (int i = 0; i < myChecked.size(); i++) {
            if (myChecked.get(i)) {
                items.add(keyValues.get(i));
            }
        }

        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.class_add_member_list_item_child, parent, false);
        }

        CheckedTextView itemTextViewChild = (CheckedTextView) convertView.findViewById(R.id.list_item_text_child);

        itemTextViewChild.setText(keyValues.get(position).getValue());

        // A position with no flag leaves the view's current checked state as it is.
        Boolean checked = myChecked.get(position);
        if (checked != null) {
            itemTextViewChild.setChecked(checked);
        }

        return convertView;

    }

}
