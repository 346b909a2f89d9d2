/*
 * Binds vaccination records, held as Parse objects, into rows of the transaction item layout by
 * reusing its views. The amount view shows the vaccine name, the date view shows the age in months
 * and the type view shows the administered date. The comment view is always hidden, and an
 * underlined Update button appears only for user type 1 or when checkForWritePermission(5) passes.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.customview.ButtonGotham;
import com.quavilor.listeners.ObjectIdListener;
import com.parse.ParseObject;

import java.text.DateFormat;
import java.util.List;

public class VaccineListAdapter extends RecyclerView.Adapter<VaccineListAdapter.ViewHolder> {
    private List<ParseObject> vaccineList;
    private Context context;
    private LayoutInflater layoutInflater;
    private ObjectIdListener onItemClickListener;
    private DateFormat dateFormat;

    public VaccineListAdapter(Context context, LayoutInflater layoutInflater, List<ParseObject> vaccineList) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.vaccineList = vaccineList;
        // Builds the device locale's date format once from the context; it is used for every
        // administered date.
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
    }

    public void setOnItemClickListener(ObjectIdListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public VaccineListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.transaction_item, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VaccineListAdapter.ViewHolder holder, int position) {
        ParseObject medicalValue = vaccineList.get(position);
        // The row container carries the record and the button carries its position, so code that
        // reads those tags can find the row's data.
        holder.itemViewContainer.setTag(medicalValue);

        holder.updateButton.setTag(position);
        // A present vaccine name is trimmed; a missing one shows as an empty value after the
        // label.
        holder.vaccineName.setText("Vaccine Name: " + (medicalValue.getString("vaccineName") != null ? medicalValue.getString("vaccineName").trim() : ""));
        holder.vaccineName.setTextColor(context.getResources().getColor(R.color.medical_red));
        holder.vaccineAge.setText("Age: " + medicalValue.getNumber("vaccinationAgeMonths") + " Months");

        // This plain label stays when administeredDate is absent; otherwise it is replaced by the
        // HTML version with a coloured date.
        holder.vaccinationDate.setText("Date: ");

        if (medicalValue.get("administeredDate") != null) {
            String dateValue = " <font color=#000000> Date:</font><font color=#fd4529> " + dateFormat.format(medicalValue.getDate("administeredDate")) + "</font>";
            holder.vaccinationDate.setText(Html.fromHtml(dateValue));
        }


        // ORing in the flag keeps the existing paint flags and has no further effect when a row is
        // bound again.
        holder.updateButton.setPaintFlags(holder.updateButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Hidden first on every bind so a recycled row does not keep a previous row's visibility;
        // only the permission check below shows it.
        holder.updateButton.setVisibility(View.GONE);
        holder.updateButton.setText("Update");

        if(JuniorBaseActivity.getApplicationUserType()==1||JuniorBaseActivity.checkForWritePermission(5)){
            holder.updateButton.setVisibility(View.VISIBLE);
            if(JuniorBaseActivity.getApplicationUserType()== 1&&JuniorBaseActivity.juniorPreferences.getParentPermissionsDisableEditMedicalDetails()==1)
                holder.vaccineStatus.setVisibility(View.GONE);
        }



        // Hidden on every path, whatever the branch above did.
        holder.vaccineStatus.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return vaccineList.size();
    }

    /**
     * Field names describe vaccine data, while the view ids are those of the transaction layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemViewContainer;
        private ButtonGotham updateButton;
        private TextView vaccineName, vaccineAge, vaccineStatus, vaccinationDate, textView5;


        public ViewHolder(View itemView) {
            super(itemView);

            itemViewContainer = (RelativeLayout) itemView.findViewById(R.id.itemViewContainer);
            updateButton = (ButtonGotham) itemView.findViewById(R.id.transactionVerification);
            vaccineName = (TextView) itemView.findViewById(R.id.transactionAmountTv);


            vaccineAge = (TextView) itemView.findViewById(R.id.transactionDateTv);

            vaccineStatus = (TextView) itemView.findViewById(R.id.transactionCommentTv);

            vaccinationDate = (TextView) itemView.findViewById(R.id.transactionTypeTv);
        }


    }
}
