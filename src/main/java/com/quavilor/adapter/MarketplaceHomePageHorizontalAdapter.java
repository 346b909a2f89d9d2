/*
 * Binds a list of Parse records into home-page cards for a horizontal RecyclerView, tinting each
 * card with the record's backgroundHex or a fixed default. Records whose class is eLearningCard
 * become a child card: the child is looked up locally by kidId, its avatar is shown with
 * "Activities for <name>", and a tap opens that child's learning activities list. Other records
 * show an icon file or, for YouTube MediaLink records with no icon, a thumbnail built from the
 * video link, plus a title and an HTML subtitle. Tapping one of those logs a Firebase
 * select-content event and opens a screen chosen by targetType. The bound record, or the child,
 * reaches the click handler as the tag on productLayout.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.childDevelopment.JuniorLearningActivitiesListActivity;
import com.quavilor.activity.marketplaceAndPublications.JuniorMarketplaceProductDetailsActivity;
import com.quavilor.activity.marketplaceAndPublications.JuniorMarketplaceSimilarProductsActivity;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarketplaceHomePageHorizontalAdapter extends RecyclerView.Adapter<MarketplaceHomePageHorizontalAdapter.ViewHolder> {

    /**
     * Used for image loads, analytics and starting activities; every intent adds
     * FLAG_ACTIVITY_NEW_TASK, so activities can be started from this context even when it is not
     * an activity.
     */
    Context context;
    LayoutInflater layoutInflater;
    private List<ParseObject> products;
    /**
     * Obtained once in each constructor and used to log an event on every non-child card tap.
     */
    FirebaseAnalytics mFirebaseAnalytics;


    public MarketplaceHomePageHorizontalAdapter(final Context context, final LayoutInflater layoutInflater, List<ParseObject> products) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.products = products;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Fills the list with the six placeholder records from getObjects instead of a caller's list.
     */
    public MarketplaceHomePageHorizontalAdapter(final Context context, final LayoutInflater layoutInflater) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.products = getObjects();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
    }

    /**
     * The loop runs for i = 0 to 5 inclusive, giving six unsaved MarketplaceProducts records
     * titled "Product 1" to "Product 6". They carry no backgroundHex or icon, so binding uses the
     * default colour and clears the image.
     */
    private List<ParseObject> getObjects() {
        List<ParseObject> cards = new ArrayList<ParseObject>();

        for (int i = 0; i <= 5; i++) {
            ParseObject product = new ParseObject("MarketplaceProducts");
            product.put("title", "Product " + (i + 1));
            cards.add(product);
        }
        return cards;
    }

    /**
     * Inflates with the parent's context rather than the stored layoutInflater.
     */
    @Override
    public MarketplaceHomePageHorizontalAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_for_homepage, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Every visual state is reset or set on each call, because RecyclerView reuses holders across
     * positions.
     */
    @Override
    public void onBindViewHolder(final MarketplaceHomePageHorizontalAdapter.ViewHolder holder, final int position) {
        ParseObject marketplaceObject = products.get(position);
        // Kept on the holder so the click handler can choose the card type from the record bound
        // to this holder.
        holder.cardObject = marketplaceObject;
        String color = marketplaceObject.getString("backgroundHex");

        // A missing backgroundHex falls back to the fixed default. A value that Color.parseColor
        // cannot read throws IllegalArgumentException during binding.
        if (color == null) {
            color = "#7E58FF";
        }
        // Both overlays are hidden first, and each branch below shows only what its card type
        // needs, so a recycled holder does not keep the previous card's play icon or avatar.
        holder.playImage.setVisibility(View.GONE);
        holder.circularImageView.setVisibility(View.GONE);

        holder.productName.setTextColor(Color.parseColor(color));
        holder.contentLayout.setBackgroundColor(Color.parseColor(color));
        holder.bottomArrowTv.setTextColor(Color.parseColor(color));
        holder.v1.setBackgroundColor(Color.parseColor(color));
        holder.v2.setBackgroundColor(Color.parseColor(color));
        holder.v3.setBackgroundColor(Color.parseColor(color));



        // eLearningCard records describe a child, not a product, so the square image is swapped
        // for the circular avatar.
        if (marketplaceObject.getClassName().equals("eLearningCard")) {
            holder.productImage.setVisibility(View.INVISIBLE);
            holder.circularImageView.setVisibility(View.VISIBLE);
            // When no child matches kidId, the subtitle is cleared and the tag below becomes null,
            // so a tap on the card does nothing.
            Kid kid = DBUtil.getKid(marketplaceObject.getString("kidId"));
            if (kid != null) {
                updateImage(holder.circularImageView, kid);
                String productSubTitleText = "Activities for "+kid.getName();
                holder.productDescription.setText(productSubTitleText);
            } else {
                holder.productDescription.setText("");
            }
            holder.productName.setText("Home Learning");
            // The Kid, possibly null, is what the click handler reads back for this card type.
            holder.productLayout.setTag(kid);

        }
        else {
            holder.productImage.setVisibility(View.VISIBLE);
            ParseFile parseFile = marketplaceObject.getParseFile("icon");
            // Only a MediaLink with no icon whose mediaType equals YouTube, ignoring case, gets a
            // thumbnail derived from its url plus the play overlay. The null check on mediaType
            // comes first so equalsIgnoreCase is never called on null.
            if (parseFile == null && marketplaceObject.getClassName().equals("MediaLink") && marketplaceObject.get("mediaType") != null && marketplaceObject.getString("mediaType").equalsIgnoreCase("youTube")) {
                setThumbnailImageWitPath(extractURLID(marketplaceObject.getString("url")), holder.productImage, Color.parseColor(color));
                holder.playImage.setVisibility(View.VISIBLE);
            } else if (parseFile != null) {
                setThumbnailImageWitPath(parseFile.getUrl(), holder.productImage, Color.parseColor(color));
            } else {
                // Clearing the drawable stops a recycled holder from showing the previous card's
                // picture.
                holder.productImage.setImageDrawable(null);
            }

            holder.productName.setText(marketplaceObject.getString("title"));
            // The subtitle is wrapped in html and body tags and rendered with Html.fromHtml, so
            // markup stored in subTitle shows as styled text.
            String htmlString = "<html>\n<body>\n"+marketplaceObject.getString("subTitle")+"</body>\n</html>";
            holder.productDescription.setText(Html.fromHtml(htmlString));
            holder.productLayout.setTag(marketplaceObject);
        }
        holder.productLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {

                // The card type comes from the holder's record, while the payload comes from the
                // tag set on productLayout during binding.
                if (holder.cardObject.getClassName().equals("eLearningCard")) {
                    Kid kid= (Kid) view.getTag();
                    if (kid == null) {
                        return;
                    }
                    Intent intent = new Intent(context, JuniorLearningActivitiesListActivity.class);
                    intent.putExtra("kidobject",kid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    ParseObject object = (ParseObject) view.getTag();
                    if (object != null) {
                        // Only user type 1 is logged as PARENT; any other value is logged as
                        // TEACHER.
                        String userType = "TEACHER";
                        if (JuniorBaseActivity.juniorPreferences.getApplicationUserType() == 1) {
                            userType = "PARENT";
                        }
                        String title = object.getString("title");
                        // Any exception while building or logging the event is sent to
                        // Crashlytics, and navigation below still runs.
                        try{
                            Bundle params = new Bundle();
                            // ITEM_ID is the same fixed value for every card, so the title is what
                            // tells items apart in the event.
                            params.putString(FirebaseAnalytics.Param.ITEM_ID, "MEDIACATEGORY");
                            params.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
                            params.putString("userType", userType);
                            params.putString("userId", JuniorBaseActivity.juniorPreferences.getUserID());

                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                        }catch(Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                        // CREATEBLOG and BLOGLIST both open the similar-products screen with the
                        // record under PRODUCT_OBJECT. BLOG opens details and COURSE opens the
                        // learning-activities list, both under CONTENT_OBJECT. Comparing against
                        // the literal tolerates a null targetType, and any other value logs the
                        // event but opens nothing.
                        if ("CREATEBLOG".equals(object.getString("targetType"))) {
                            Intent intent = new Intent(context, JuniorMarketplaceSimilarProductsActivity.class);
                            intent.putExtra("PRODUCT_OBJECT", object);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else if ("BLOGLIST".equals(object.getString("targetType"))) {
                            Intent intent = new Intent(context, JuniorMarketplaceSimilarProductsActivity.class);
                            intent.putExtra("PRODUCT_OBJECT", object);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else if ("BLOG".equals(object.getString("targetType"))) {
                            Intent intent = new Intent(context, JuniorMarketplaceProductDetailsActivity.class);
                            intent.putExtra("CONTENT_OBJECT", object);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else if ("COURSE".equals(object.getString("targetType"))) {
                            Intent intent = new Intent(context, JuniorLearningActivitiesListActivity.class);
                            intent.putExtra("CONTENT_OBJECT", object);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                        }
                    }
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Caches the views of product_item_for_homepage once per holder so binding avoids repeated
     * lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ParseObject cardObject;
        private TextView productName;
        private ImageView productImage;
        private TextView productDescription;
        private LinearLayout productLayout;
        private ConstraintLayout contentLayout;
        private TextView bottomArrowTv;
        private CircularImageView circularImageView;
        private View v1, v2, v3;
        private ImageView playImage;

        public ViewHolder(View view) {
            super(view);
            productName = view.findViewById(R.id.productName);
            productImage = view.findViewById(R.id.image);
            playImage = view.findViewById(R.id.playImage);
            productDescription = view.findViewById(R.id.productDescription);
            productLayout = view.findViewById(R.id.productLayout);
            contentLayout = view.findViewById(R.id.contentLayout);
            bottomArrowTv = view.findViewById(R.id.bottomArrowTv);
            circularImageView = view.findViewById(R.id.circularImageView);
            v1 = view.findViewById(R.id.v1);
            v2 = view.findViewById(R.id.v2);
            v3 = view.findViewById(R.id.v3);

        }
    }

    /**
     * Passes the card colour twice to GlideUtil.ImageLoad along with the path, so the loading and
     * fallback states match the card tint.
     */
    public void setThumbnailImageWitPath(String filePath, ImageView imageButton, int color) {
        GlideUtil.ImageLoad(context, filePath, imageButton, color, color);
    }


    // Builds the YouTube thumbnail URL from the video id found in the link
    private String extractURLID(String URL) {
        Pattern compiledPattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
        Matcher matcher = compiledPattern.matcher(URL);
        if (matcher.find()) {
            return "https://img.youtube.com/vi/" + matcher.group() + "/hqdefault.jpg";
        }
        // With no recognised id the result is null, and that null is passed on as the image path.
        return null;
    }

    /**
     * A gender of "female", in any case, uses girl_card for both drawables passed to
     * GlideUtil.loadImage. Any other value, including null, uses boy_card.
     */
    public void updateImage(CircularImageView headerImageView, Kid kid) {
        headerImageView.setVisibility(View.VISIBLE);
        if (kid.getGender() != null && kid.getGender().equalsIgnoreCase("female")) {
            GlideUtil.loadImage(context, kid.getProfileImageUrl(), headerImageView, R.drawable.girl_card, R.drawable.girl_card);
        } else {
            GlideUtil.loadImage(context, kid.getProfileImageUrl(), headerImageView, R.drawable.boy_card, R.drawable.boy_card);
        }
    }

    /**
     * Maps positions 0 to 5 to fixed image addresses; any other position returns an empty string.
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
