/*
 * Shows one RecyclerView row per invoice. Each invoice is paired with a kid, looked up by its
 * recipientId, and with a tax rate found in the subscriptions list by that kid's school id. The
 * currency symbol is resolved once in the constructor from the super school's country code and put
 * before every amount. For rows whose kid lookup returns null, the name, tax and image are not set
 * by the bind.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.parse.ParseObject;

import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ViewHolder>{
    /**
     * invoiceList sets the row count and positions; subscriptionsList is only searched by getTax.
     */
    private List<ParseObject> invoiceList,subscriptionsList;
    private Context context;
    private String CurrencyCode;

    public  SubscriptionAdapter(Context context, List<ParseObject> subscriptionsList, List<ParseObject> invoiceList){
        this.invoiceList = invoiceList;
        this.context = context;
        this.subscriptionsList = subscriptionsList;
        CurrencyCode = JuniorBaseActivity.GetCurrencySymbol(context, JuniorBaseActivity.getSuperSchool().getCountryCode(), true);
    }
    @Override
    public SubscriptionAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.subscription_layout, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SubscriptionAdapter.ViewHolder viewHolder, int i) {
        Kid kid = DBUtil.getKid(invoiceList.get(i).getString("recipientId"));
        if(kid!=null)
          viewHolder.nameTv.setText(kid.getName());

        // The amount is shown as its stored text with the symbol in front, with no number
        // formatting.
        viewHolder.amountTv.setText(CurrencyCode+invoiceList.get(i).getString("amount"));
        if(kid!=null) {
            // The tax text comes from getTax, so a matching tax of 5 gives "Including 5.00 % GST".
            viewHolder.taxTv.setText("Including "+getTax(kid.getParseKidSchoolId())+" GST");
            updateImage(viewHolder.circularImageView,kid);
        }

    }

    // Falls back to 18% when no subscription entry matches the school
    public String getTax(String id){double a =18.00;
        // Every entry is checked, so if several share the school id, the last one's tax wins; with
        // no match, a keeps its default.
        for(ParseObject object : subscriptionsList){
            if(id.equals(object.getString("schoolId")))
                a = object.getDouble("tax");
        }
        // Formats to two decimals in the default locale, e.g. 18.0 becomes "18.00 %".
        return String.format("%.2f", a)+ " %";
    }
    public void updateImage(CircularImageView palIcon, Kid kid) {
        palIcon.setVisibility(View.VISIBLE);
        // The gender check ignores case; a null or any other value takes the junior_he drawable,
        // which is passed in both drawable slots.
        if (kid.getGender()!=null&&kid.getGender().equalsIgnoreCase("female"))
            GlideUtil.loadImage(context,kid.getProfileImageUrl(),palIcon,R.drawable.junior_she,R.drawable.junior_she);
        else
            GlideUtil.loadImage(context,kid.getProfileImageUrl(),palIcon,R.drawable.junior_he,R.drawable.junior_he);

    }
    @Override
    public int getItemCount() {
        return invoiceList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView circularImageView;
        protected TextViewGotham nameTv,amountTv,taxTv;
        public ViewHolder(View itemView) {
            super(itemView);

            nameTv = (TextViewGotham) itemView.findViewById(R.id.kidNameTv);
            amountTv = (TextViewGotham) itemView.findViewById(R.id.amountTv);
           taxTv =  (TextViewGotham) itemView.findViewById(R.id.taxTv);
            circularImageView =  (CircularImageView) itemView.findViewById(R.id.circularImageView);
        }
    }
}
