/*
 * Binds Parse records into product tiles for the horizontal RecyclerView that
 * MarketplaceProductCategoryAdapter places in each category row. Each tile shows its previewImage
 * file or, for a YouTube MediaLink with no preview, a thumbnail derived from the url, along with
 * the title and subtitle. A tap reads the record back from the productLayout tag. YouTube
 * MediaLink records open the player screen with the raw url, and all other records open product
 * details.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavilor.R;
import com.quavilor.activity.JuniorYouTubeActivity;
import com.quavilor.activity.marketplaceAndPublications.JuniorMarketplaceProductDetailsActivity;
import com.quavilor.util.GlideUtil;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarketplaceHorizontalProductsAdapter extends RecyclerView.Adapter<MarketplaceHorizontalProductsAdapter.ViewHolder> {

    Context context;
    LayoutInflater layoutInflater;
    private List<ParseObject> products;

    public MarketplaceHorizontalProductsAdapter(final Context context, final LayoutInflater layoutInflater, List<ParseObject> products) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.products = products;
    }

    @Override
    public MarketplaceHorizontalProductsAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MarketplaceHorizontalProductsAdapter.ViewHolder holder, final int position) {

        // The play overlay is hidden first because holders are recycled; only the YouTube branch
        // shows it again.
        ParseObject product = products.get(position);
        holder.playImage.setVisibility(View.GONE);

        // Reads previewImage and lowercase subtitle, unlike the home-page cards, which use icon
        // and subTitle.
        ParseFile parseFile = product.getParseFile("previewImage");
        // Same YouTube test as the home-page adapter. When there is neither a preview file nor a
        // YouTube link, no image is loaded here.
        if (parseFile == null && product.getClassName().equals("MediaLink") && product.get("mediaType") != null && product.getString("mediaType").equalsIgnoreCase("youTube")) {
            setThumbnailImageWitPath(extractURLID(product.getString("url")), holder.productImage);
            holder.playImage.setVisibility(View.VISIBLE);
        } else if (parseFile != null) {
            setThumbnailImageWitPath(parseFile.getUrl(), holder.productImage);
        }


        holder.productName.setText(product.getString("title"));
        holder.productDescription.setText(product.getString("subtitle"));

        // The tag is the only way onClick gets the record for this row.
        holder.productLayout.setTag(product);

        holder.productLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                ParseObject object = (ParseObject) v.getTag();
                // Unlike binding, this test ignores previewImage, so a YouTube link that has a
                // preview image still opens the player.
                if (object.getClassName().equals("MediaLink") && object.get("mediaType") != null && object.getString("mediaType").equalsIgnoreCase("youTube")) {
                    Intent intent = new Intent(context, JuniorYouTubeActivity.class);
                    intent.putExtra("YOUTUBE_URL", object.getString("url"));
                    intent.putExtra("isShare", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, JuniorMarketplaceProductDetailsActivity.class);
                    intent.putExtra("PRODUCT_OBJECT", object);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return products.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView productName;
        private ImageView productImage, playImage;
        private TextView productDescription;
        private LinearLayout productLayout;

        public ViewHolder(View view) {
            super(view);
            productName = (TextView) view.findViewById(R.id.productName);
            productImage = (ImageView) view.findViewById(R.id.image);
            playImage = (ImageView) view.findViewById(R.id.playImage);
            productDescription = (TextView) view.findViewById(R.id.productDescription);
            productLayout = (LinearLayout) view.findViewById(R.id.productLayout);

        }
    }

    public void setThumbnailImageWitPath(String filePath, ImageView imageButton) {
        // The same colour resource id is passed twice to GlideUtil.ImageLoad with the path.
        GlideUtil.ImageLoad(context, filePath, imageButton, R.color.rating_background, R.color.rating_background);
    }

    // Builds the YouTube thumbnail URL from the video id found in the link
    private String extractURLID(String URL) {
        // Same pattern as in the home-page adapter: the id is the text after a known YouTube path
        // form, up to a #, &, ? or newline.
        Pattern compiledPattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
        Matcher matcher = compiledPattern.matcher(URL);
        if (matcher.find()) {
            return "https://img.youtube.com/vi/" + matcher.group() + "/hqdefault.jpg";
        }
        // With no id found the result is null, and that null is passed on as the image path.
        return null;
    }
}
