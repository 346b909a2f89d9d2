/*
 * BaseAdapter for a grid of product tiles built from a list of Parse records. Each getView
 * inflates a new product_item_two view and does not reuse convertView. It wires a tap on
 * productLayout to open product details with the record at that position. Tiles at even positions
 * show vView. The picture comes from getThumbnail with an index from ServiceUtility.randInt(0, 5),
 * and the name "Product N" comes from the position, not the record. A tile's picture can therefore
 * differ each time the grid redraws it.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sytetix.lib.utility.ServiceUtility;
import com.quavilor.R;
import com.quavilor.activity.marketplaceAndPublications.JuniorMarketplaceProductDetailsActivity;
import com.quavilor.util.GlideUtil;
import com.parse.ParseObject;

import java.util.List;

public class MarketplaceProductsGridAdapter extends BaseAdapter {

    Context context;
    LayoutInflater layoutInflater;
    List<ParseObject> products;

    public MarketplaceProductsGridAdapter(Context context, LayoutInflater layoutInflater, List<ParseObject> products) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    /**
     * Every item reports id 0, so ids cannot tell items apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Nothing is reused between calls: a new view and holder are made each time, and the holder is
     * still stored as the view's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.product_item_two, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.productName = view.findViewById(R.id.productName);
        holder.productImage = view.findViewById(R.id.image);
        holder.productDescription = view.findViewById(R.id.productDescription);
        holder.productLayout = view.findViewById(R.id.productLayout);
        holder.vView = view.findViewById(R.id.vView);
        holder.optionsButton = view.findViewById(R.id.optionsButton);

        view.setTag(holder);
        // The listener captures this record, so a tap opens details for the record at this
        // position when the view was built.
        ParseObject product = products.get(position);
        holder.productLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Intent intent = new Intent(context, JuniorMarketplaceProductDetailsActivity.class);
                intent.putExtra("PRODUCT_OBJECT", product);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // vView is visible at positions 0, 2, 4 and so on. At odd positions it is INVISIBLE, so it
        // still takes up space in the layout.
        if (position % 2 == 0)
            holder.vView.setVisibility(View.VISIBLE);
        else
            holder.vView.setVisibility(View.INVISIBLE);

        // The random index picks one of the six fixed addresses in getThumbnail, so the picture
        // does not depend on the product.
        setThumbnailImageWitPath(getThumbnail(ServiceUtility.randInt(0, 5)), holder.productImage);
        // The position is zero-based, so position 0 shows "Product  1".
        holder.productName.setText("Product  " + (position + 1));
        return view;
    }

    static class ViewHolder {
        private TextView productName;
        private ImageView productImage;
        private TextView productDescription;
        private ConstraintLayout productLayout;
        private View vView;
        private ImageButton optionsButton;
    }

    public void setThumbnailImageWitPath(String filePath, ImageView imageButton) {
        // The same colour resource id is passed twice to GlideUtil.ImageLoad with the path.
        GlideUtil.ImageLoad(context, filePath, imageButton, R.color.rating_background, R.color.rating_background);
    }

    /**
     * Maps indices 0 to 5 to fixed image addresses; any other value returns an empty string.
     */
    public String getThumbnail(int position) {
        String image = "";
        if (position == 0) {
            image = "https://images-na.ssl-images-amazon.com/images/I/61ypmrAPIkL._AC_SL1000_.jpg";
        } else if (position == 1) {
            image = "https://i.ytimg.com/vi/WuRzGTaU3_g/maxresdefault.jpg";
        } else if (position == 2) {
            image = "https://www.thegardnerschool.com/wp-content/uploads/2018/12/Top_Toys_For_Preschoolers.jpg";
        } else if (position == 3) {
            image = "https://cdn.vox-cdn.com/thumbor/Wa_GKNeLJfd_xKZyqP88ak84LZE=/0x0:6953x4750/1200x800/filters:focal(2921x1819:4033x2931)/cdn.vox-cdn.com/uploads/chorus_image/image/65820406/AdobeStock_259518799.0.jpeg";
        } else if (position == 4) {
            image = "https://cms.qz.com/wp-content/uploads/2018/12/Which-toys-to-get-kids-for-christmas-e1544115821243.jpg";
        } else if (position == 5) {
            image = "https://i5.walmartimages.ca/images/Enlarge/993/365/999999-62823993365.jpg";
        }
        return image;
    }
}
