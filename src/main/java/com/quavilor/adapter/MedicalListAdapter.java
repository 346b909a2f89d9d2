/*
 * Turns a list of Medical items into rows, each showing a key label and one editable value field.
 * Which of the two value fields a row uses depends on the item's message type. Typed text is
 * written back into the same Medical objects when a field loses focus. Each edit field carries its
 * current row position as its tag, so the focus listeners know which list entry to update even
 * after the row view has been recycled.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.customview.EditTextWithoutBorder;
import com.quavilor.model.Medical;

import java.util.List;

public class MedicalListAdapter extends ArrayAdapter<Medical> {

    private final LayoutInflater layoutInflater;
    /**
     * Shared by getView and the focus listeners; edits change these Medical objects in place
     * rather than copying them.
     */
    private List<Medical> list;

    public MedicalListAdapter(Context context, LayoutInflater layoutInflater, List<Medical> list) {
        super(context, R.layout.listitem_medical, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
    }

    public List<Medical> getList() {
        return list;
    }

    public void setList(List<Medical> list) {
        this.list = list;
    }

    @Override
    public Medical getItem(int position) {
        return list.get(position);
    }

    /**
     * Caches a row's child views on the row itself, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        protected TextView medicalKey;
        protected View lineView;
        protected EditTextWithoutBorder medicalValue;
        protected EditTextWithoutBorder medicalMaxValue;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.listitem_medical, parent, false);

            final ViewHolder holder = new ViewHolder();
            holder.medicalKey = view.findViewById(R.id.medical_key);

            holder.medicalValue = view.findViewById(R.id.medical_value);
            holder.medicalValue.setTag(position);

            holder.medicalMaxValue = view.findViewById(R.id.medical_max_value);
            holder.medicalMaxValue.setTag(position);

            holder.lineView = view.findViewById(R.id.dividerView);
            view.setTag(holder);
        }
        // Both freshly inflated and recycled rows reach this point with their holder stored as the
        // view tag.
        final ViewHolder holder = (ViewHolder) view.getTag();
        // recycled rows must point at the item they now show
        holder.medicalValue.setTag(position);
        holder.medicalMaxValue.setTag(position);

        // The listener reads the view's tag when focus is lost instead of using the captured
        // position, so a recycled row writes to the item it currently shows. It is replaced on
        // every bind.
        holder.medicalValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View edittext, boolean hasFocus) {
                if (!hasFocus) {
                    int pos = (Integer) edittext.getTag();
                    EditTextWithoutBorder editTextWithoutBorder = (EditTextWithoutBorder) edittext;
                    String enterValue = editTextWithoutBorder.getText().toString();
                    list.get(pos).setValue(enterValue);
                }
            }
        });

        // This listener also calls setValue, so whichever field is visible feeds the item's single
        // value property.
        holder.medicalMaxValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View edittext, boolean hasFocus) {
                if (!hasFocus) {
                    int pos = (Integer) edittext.getTag();
                    EditTextWithoutBorder editTextWithoutBorder = (EditTextWithoutBorder) edittext;
                    String enterValue = editTextWithoutBorder.getText().toString();
                    list.get(pos).setValue(enterValue);
                }
            }
        });

        Medical medical = list.get(position);
        String medicalkey = medical.getKey();
        String medicalvalue = medical.getValue();
        int messageType = medical.getMessageType();
        holder.medicalKey.setText(medicalkey);

        // Type 1 shows the value in the max field and hides the divider; any other type uses the
        // normal field with the divider. Both branches set every view's visibility, because a
        // recycled row may still carry the other type's layout.
        if (messageType == 1) {
            holder.lineView.setVisibility(View.GONE);
            holder.medicalMaxValue.setVisibility(View.VISIBLE);
            holder.medicalMaxValue.setText(medicalvalue);
            holder.medicalValue.setVisibility(View.GONE);
        } else {
            holder.medicalValue.setVisibility(View.VISIBLE);
            holder.medicalValue.setText(medicalvalue);
            holder.medicalMaxValue.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.VISIBLE);
        }
        return view;
    }


}
