/*
 * ArrayAdapter for a vertical list of category rows, each holding a title, a viewAll label and a
 * horizontal RecyclerView of products. The row count comes from the title list handed to the
 * superclass. The row position picks the data: 0 shows buzz, 1 shows events and 2 shows products,
 * each through a new MarketplaceHorizontalProductsAdapter. Positions after 2 set no adapter on
 * their row.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavilor.R;
import com.quavilor.util.GlideUtil;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class MarketplaceProductCategoryAdapter extends ArrayAdapter<String> {
    private final LayoutInflater layoutInflater;
    private List<String> titles;
    private Context context;
    private List<ParseObject> buzz, events, products;

    /**
     * With this constructor, buzz and events are empty lists, so rows 0 and 1 show no products.
     */
    public MarketplaceProductCategoryAdapter(final Context context, final LayoutInflater layoutInflater, List<ParseObject> products, List<String> menuItems) {
        super(context, R.layout.product_list_item, menuItems);
        this.layoutInflater = layoutInflater;
        this.buzz = new ArrayList<>();
        this.events = new ArrayList<>();
        this.products = products;
        this.titles = menuItems;
        this.context = context;
    }

    public MarketplaceProductCategoryAdapter(final Context context, final LayoutInflater layoutInflater, List<ParseObject> buzz, List<ParseObject> events, List<ParseObject> products, List<String> titles) {
        super(context, R.layout.product_list_item, titles);
        this.layoutInflater = layoutInflater;
        this.buzz = buzz;
        this.events = events;
        this.products = products;
        this.titles = titles;
        this.context = context;
    }

    public List<String> getList() {
        return titles;
    }

    /**
     * Replaces only the field used for row text. The list passed to super still decides getCount,
     * so the two lists must stay the same length.
     */
    public void setList(List<String> list) {
        this.titles = list;
    }

    static class ViewHolder {
        protected TextView categoryNameTv, viewAll;
        protected RecyclerView recyclerView;
    }


    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = null;
        // New row views get a holder and a horizontal LinearLayoutManager once. Recycled views
        // reuse both through the view's tag.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.product_list_item, parent, false);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.categoryNameTv = (TextView) view.findViewById(R.id.categoryNameTv);
            viewHolder.viewAll = (TextView) view.findViewById(R.id.viewAll);

            viewHolder.recyclerView = (RecyclerView) view.findViewById(R.id.product_list);
            // setHasFixedSize lets RecyclerView skip some layout work when item changes don't
            // alter its size.
            viewHolder.recyclerView.setHasFixedSize(true);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            viewHolder.recyclerView.setLayoutManager(horizontalLayoutManager);

            view.setTag(viewHolder);
        } else {
            view = convertView;
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.categoryNameTv.setText(titles.get(position));
        // viewAll gets tag 1 on row 2 and tag 2 on every other row, so whatever reads the tag can
        // tell the products row apart.
        if (position == 2)
            holder.viewAll.setTag(1);
        else
            holder.viewAll.setTag(2);

        // A new horizontal adapter is built and set on each call, including when the same row is
        // redrawn.
        if (position == 0) {
            MarketplaceHorizontalProductsAdapter horizontalProductAdapter = new MarketplaceHorizontalProductsAdapter(context, layoutInflater, buzz);
            holder.recyclerView.setAdapter(horizontalProductAdapter);
        } else if (position == 1){
            MarketplaceHorizontalProductsAdapter horizontalProductAdapter = new MarketplaceHorizontalProductsAdapter(context, layoutInflater, events);
            holder.recyclerView.setAdapter(horizontalProductAdapter);
        }
        else if (position == 2) {
            MarketplaceHorizontalProductsAdapter horizontalProductAdapter = new MarketplaceHorizontalProductsAdapter(context, layoutInflater, products);
            holder.recyclerView.setAdapter(horizontalProductAdapter);
        }
        return view;
    }

    /**
     * Passes loding_image twice to GlideUtil.loadImage with the path.
     */
    public void setThumbnailImageWitPath(String filePath, ImageView imageButton) {
        GlideUtil.loadImage(context, filePath, imageButton, R.drawable.loding_image, R.drawable.loding_image);
    }
}
