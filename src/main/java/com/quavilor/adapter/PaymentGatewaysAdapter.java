/*
 * Reuses the transaction row layout as a single-choice list, where each row shows only a gateway
 * name and a selected or unselected marker. The selection is just a stored name compared on every
 * bind, so setSelectedId shows on the next redraw, such as after notifyDataSetChanged.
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

/**
 * The payment gateways a parent can choose from; the gateway named by selectedId is shown as selected.
 */
public class PaymentGatewaysAdapter extends ArrayAdapter<String> {
    private LayoutInflater layoutInflater;
    private List<String> list;
    private String selectedId;

    public PaymentGatewaysAdapter(Context ctx, LayoutInflater layoutInflater, List<String> list, String selectedId) {
        super(ctx, R.layout.transaction_item, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
        this.selectedId = selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated each time and every transaction part hidden, so only the name and
        // the selection marker show.
        View rowView = layoutInflater.inflate(R.layout.transaction_item, parent, false);
        String gateway = list.get(position);
        TextView name = (TextView) rowView.findViewById(R.id.transactionTypeTv);
        name.setText(gateway);
        name.setVisibility(View.VISIBLE);
        rowView.findViewById(R.id.transactionAmountTv).setVisibility(View.GONE);
        rowView.findViewById(R.id.transactionDateTv).setVisibility(View.GONE);
        rowView.findViewById(R.id.transactionCommentTv).setVisibility(View.GONE);
        rowView.findViewById(R.id.transaction_delete).setVisibility(View.GONE);
        rowView.findViewById(R.id.paidAmountTv).setVisibility(View.GONE);
        rowView.findViewById(R.id.transactionVerification).setVisibility(View.GONE);
        rowView.findViewById(R.id.selectImageLayout).setVisibility(View.VISIBLE);
        // The match is by exact string: a null selectedId selects no row, and a name listed twice
        // marks both rows.
        boolean selected = gateway.equals(selectedId);
        rowView.findViewById(R.id.selectImage).setVisibility(selected ? View.VISIBLE : View.GONE);
        rowView.findViewById(R.id.unselectImage).setVisibility(selected ? View.GONE : View.VISIBLE);
        return rowView;
    }
}
