/*
 * Adapts a list of Parse objects (marketplace products and media links) into card rows for a list
 * view. getView reuses a cached ViewHolder per row and binds a thumbnail or a coloured title
 * block, text, a delete button, an author profile strip and like state. Tapping a card sends the
 * bound object, flagged with isShared from sharedIds, to the product details activity. The like
 * widget reports changes back through onFaouriteChanged, which writes likesCount and isLiked onto
 * the matching list entry and refreshes, so the next bind shows the new state. The list, targetIds
 * and sharedIds are shared by all of these paths.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sytetix.lib.utility.ServiceUtility;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.marketplaceAndPublications.JuniorMarketplaceProductDetailsActivity;
import com.quavilor.customview.FavouriteLikeLayout;
import com.quavilor.listeners.JuniorOnFavouriteCallListener;
import com.quavilor.model.Message;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.ParseUtil;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarketplaceEventsAdapter extends ArrayAdapter<ParseObject> implements JuniorOnFavouriteCallListener {

    /**
     * Holds the views of one inflated row so findViewById runs once per row; the holder is stored
     * as the row's tag and fetched again when the row is recycled.
     */
    static class ViewHolder {
        private ImageView productImage;
        private TextView productName;
        private TextView productDescription;
        private ImageButton optionsButton;
        private ImageView playImage;
        private CardView productLayout;
        private TextView displayTitleTv;
        private FavouriteLikeLayout favouriteLikeLayout;
        private ImageButton deleteButton;
        private ConstraintLayout profileLayout;
        private ImageView profilePic;
        private TextView profileNameTv, profileDesignationTv;
    }

    /**
     * Backing data read by getCount, getView and indexOfProduct; it is passed to the ArrayAdapter
     * superclass too, but this class reads only this field.
     */
    private List<ParseObject> list;
    private final LayoutInflater layoutInflater;
    private Context context;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Audience ids for which a user of type 2 sees the delete button; may be null, which hides the
     * button.
     */
    private List<String> targetIds;
    /**
     * Object ids already shared; drives the isShared flag sent on click and the shared label on
     * fixed-audience rows. Unlike targetIds it is used without a null check.
     */
    private List<String> sharedIds;

    public MarketplaceEventsAdapter(Context context, LayoutInflater layoutInflater, List<ParseObject> list, List<String> targetIds, List<String> sharedIds) {
        super(context, R.layout.event_list_item, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
        this.context = context;
        this.targetIds = targetIds;
        this.sharedIds = sharedIds;
// Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void onFaouriteChanged(Message message) {
        // The message id is matched against product object ids; -1 means the changed item is not
        // in this list and nothing happens.
        int index = indexOfProduct(message.getMessageID());
        if (index != -1) {
            if (list != null && list.size() > index) {
                boolean isLiked = message.isLiked();
                int likes = message.getTotalLikes();
                ParseObject parseObject = list.get(index);
                // The values are written only onto the local ParseObject; getView reads likesCount
                // and isLiked back when the row is rebound after notifyDataSetChanged.
                parseObject.put("likesCount", likes);
                parseObject.put("isLiked", isLiked);
                list.set(index, parseObject);
                notifyDataSetChanged();
            }
        }
    }

    public void setList(List<ParseObject> list) {
        // Replaces only this field and does not call notifyDataSetChanged, so the caller must
        // refresh the adapter for the new rows to show.
        this.list = list;
    }

    @Override
    public int getCount() {
        // Row count comes from the field set in the constructor or setList.
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already has its holder and click listener, so inflation and view lookup
        // happen only for new rows.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.event_list_item, parent, false);
            holder = new ViewHolder();

            holder.productImage = (ImageView) convertView.findViewById(R.id.image);
            holder.productName = (TextView) convertView.findViewById(R.id.productName);
            holder.productDescription = (TextView) convertView.findViewById(R.id.productDescription);
            holder.optionsButton = (ImageButton) convertView.findViewById(R.id.optionsButton);
            holder.playImage = (ImageView) convertView.findViewById(R.id.playImage);
            holder.productLayout = (CardView) convertView.findViewById(R.id.productLayout);
            holder.displayTitleTv = (TextView) convertView.findViewById(R.id.displayTitleTv);
            holder.favouriteLikeLayout = (FavouriteLikeLayout) convertView.findViewById(R.id.favouriteLikeLayout);
            holder.profileLayout = (ConstraintLayout) convertView.findViewById(R.id.profileLayout);
            holder.profilePic = convertView.findViewById(R.id.profile_pic);
            holder.profileNameTv = convertView.findViewById(R.id.profile_name);
            holder.profileDesignationTv = convertView.findViewById(R.id.profile_designation);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.deleteButton);
            holder.profileLayout.setVisibility(View.GONE);
            // The profile strip's tag mirrors its visibility, starting as GONE.
            holder.profileLayout.setTag(View.GONE);
            // The listener is attached once per inflated row but reads its object from the card's
            // tag, which every bind resets, so a recycled row always opens the item it currently
            // shows.
            holder.productLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParseObject parseObject = (ParseObject) view.getTag();
                    Log.d("COLOR", parseObject.getObjectId() + " " + parseObject.getInt("backgroundColor"));
                    Intent intent = new Intent(context, JuniorMarketplaceProductDetailsActivity.class);
                    // The isShared flag is written onto the object itself before it is sent as the
                    // PRODUCT_OBJECT extra.
                    if(sharedIds.contains(parseObject.getObjectId())) {
                        parseObject.put("isShared", true);
                    } else {
                        parseObject.put("isShared", false);
                    }
                    intent.putExtra("PRODUCT_OBJECT", parseObject);
                    // Starting an activity from a Context that may not be an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // A colour index from ServiceUtility.randInt(0, 9) is stored on the object the first time
        // it is bound, so the row keeps the same colour on later binds and scrolls.
        if (list.get(position).get("backgroundColor") == null) {
            int randomNum = ServiceUtility.randInt(0, 9);
            list.get(position).put("backgroundColor", randomNum);
        }

        ParseObject parseObject = list.get(position);
        holder.productLayout.setTag(parseObject);
        // Visibility is reset on every bind because a recycled row keeps whatever state its
        // previous item left.
        holder.playImage.setVisibility(View.GONE);
        holder.productImage.setVisibility(View.VISIBLE);
        holder.displayTitleTv.setVisibility(View.GONE);
        holder.displayTitleTv.setBackgroundColor(getBackgroundColor(parseObject.getInt("backgroundColor")));

        ParseFile parseFile = parseObject.getParseFile("previewImage");
        // Three thumbnail cases: a YouTube MediaLink without a preview file gets the thumbnail
        // built from its video id plus a play icon; any object with a preview file uses that
        // file's URL, with the play icon only for YouTube media; otherwise the image is hidden and
        // the title is shown on the coloured block.
        if ( parseFile == null && parseObject.getClassName().equals("MediaLink") && parseObject.get("mediaType") != null
                && parseObject.getString("mediaType").equalsIgnoreCase("youTube")) {
            String youtubeThumbPath = extractURLID(parseObject.getString("url"));
            setThumbnailImageWitPath(youtubeThumbPath, holder.productImage);
            holder.playImage.setVisibility(View.VISIBLE);
        } else if (parseFile != null) {
            if (parseObject.get("mediaType") != null && parseObject.getString("mediaType").equalsIgnoreCase("youTube")) {
                holder.playImage.setVisibility(View.VISIBLE);
            }
            setThumbnailImageWitPath(parseFile.getUrl(), holder.productImage);
        } else {
            // INVISIBLE rather than GONE keeps the image's space in the layout, so the title block
            // covers the same area.
            holder.productImage.setVisibility(View.INVISIBLE);
            holder.displayTitleTv.setVisibility(View.VISIBLE);
            holder.displayTitleTv.setText(parseObject.getString("title").trim());
        }
        holder.productName.setText(parseObject.getString("title"));

        // MediaLink rows show their description; rows of any other class show their subtitle.
        if (parseObject.getClassName().equals("MediaLink")) {
            holder.productDescription.setText(parseObject.getString("description"));
        } else {
            holder.productDescription.setText(parseObject.getString("subtitle"));
        }

        holder.optionsButton.setVisibility(View.GONE);
        // The tag uses the same "product_" plus object id key that setProduct receives below,
        // which identifies the item to the like widget.
        holder.favouriteLikeLayout.setTag("product_" + parseObject.getObjectId());
        holder.favouriteLikeLayout.setJuniorOnFavouriteCallListener(this);

        holder.deleteButton.setTag(parseObject);
        // The delete button shows only for user type 2 and only when the object's non-empty
        // targetAudienceId is one of targetIds; the object is put on its tag regardless.
        if(JuniorBaseActivity.getApplicationUserType() == 2 &&
                parseObject.get("targetAudienceId") != null && parseObject.getString("targetAudienceId").length() > 0
                && targetIds != null && targetIds.contains(parseObject.getString("targetAudienceId"))
        ) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Rows for this fixed audience id show a bundled logo and fixed name; the "Already shared
        // to school" line appears only when the object is in sharedIds and the app's package name
        // matches the one given.
        if(parseObject.get("targetAudienceId") != null && parseObject.getString("targetAudienceId").equals("lilTriangle")) {
            holder.profileLayout.setVisibility(View.VISIBLE);
            holder.profileLayout.setTag(View.VISIBLE);
            holder.profileNameTv.setText("lilTriangle");
            holder.profilePic.setImageDrawable(context.getResources().getDrawable(R.drawable.junior_login_triangle));
            if(sharedIds.size() > 0 && sharedIds.contains(parseObject.getObjectId()) && context.getPackageName().equals("com.aldetia")) {
                holder.profileDesignationTv.setText("Already shared to school");
            } else {
                holder.profileDesignationTv.setText("");
            }
        } else if(parseObject.get("createdBy") != null && parseObject.getString("createdBy").length() > 0) {
            Teacher teacher = null;
            try {
                teacher = DBUtil.getTeacherFromDB("teacherID", parseObject.getString("createdBy"));
                if(teacher != null) {
                    holder.profileLayout.setVisibility(View.VISIBLE);
                    holder.profileLayout.setTag(View.VISIBLE);
                    holder.profileNameTv.setText(teacher.getName());
                    holder.profileDesignationTv.setText(teacher.getDesignation(context));
                    String teacherImageStr = "";
                    if (teacher.getProfileImageUrl() != null && teacher.getProfileImageUrl().length() > 0) {
                        teacherImageStr = teacher.getProfileImageUrl();
                    }
                    // An empty string is passed when the teacher has no image URL, with
                    // R.drawable.profile_pic given for both drawable arguments.
                    GlideUtil.loadImage(context, teacherImageStr, holder.profilePic, R.drawable.profile_pic, R.drawable.profile_pic);
                } else {
                    holder.profileLayout.setVisibility(View.GONE);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            holder.profileLayout.setVisibility(View.GONE);
        }
        // Absent fields default to zero likes and not liked, so objects never touched by
        // onFaouriteChanged still bind.
        int likesCount = 0;

        if (parseObject.get("likesCount") != null) {
            likesCount = (parseObject.getInt("likesCount"));
        }
        boolean isLiked = false;
        if (parseObject.get("isLiked") != null) {
            isLiked = (parseObject.getBoolean("isLiked"));
        }
        holder.favouriteLikeLayout.setProduct(isLiked, "product_" + parseObject.getObjectId(), likesCount);
        return convertView;
    }

    public void setThumbnailImageWitPath(String url, ImageView imageView) {
        // The same colour resource is passed for both image arguments while the URL loads or if it
        // fails.
        GlideUtil.ImageLoad(context, url, imageView, R.color.rating_background, R.color.rating_background);
    }

    /**
     * Fetches an item's like count and the current user's like from the server on a background
     * thread, then updates the row's like widget on the UI thread.
     */
    public class UpdateLikeStatus extends AsyncTask<Integer, Integer, Integer> {
        private ViewHolder viewHolder;
        private ParseObject productObject;
        boolean isLiked = false;

        public UpdateLikeStatus(ViewHolder viewHolder, ParseObject productObject) {
            this.viewHolder = viewHolder;
            this.productObject = productObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            try {
                // Skips the queries when offline or while JuniorBaseActivity.isFavouriteSaving is
                // set, in which case the task returns -1.
                if (checkNetworkConnection() && !JuniorBaseActivity.isFavouriteSaving) {
                    int likeCount = 0;
                    Log.d("LICK COUNT: ", productObject.getObjectId());
                    likeCount = ParseUtil.getParseObjectsCount("Likes", "messageId", productObject.getObjectId());

                    isLiked = false;
                    ParseObject likeParseObject = null;
                    ParseQuery<ParseObject> likeQuery = ParseQuery.getQuery("Likes");
                    likeQuery.whereEqualTo("messageId", productObject.getObjectId());
                    // User type 1 is matched on parentId, every other type on teacherId, the same
                    // split that saveLikeForProduct uses.
                    if (JuniorBaseActivity.getApplicationUserType() == 1) {
                        likeQuery.whereEqualTo("parentId", JuniorBaseActivity.getCurrentUserId());
                    } else {
                        likeQuery.whereEqualTo("teacherId", JuniorBaseActivity.getCurrentUserId());
                    }
                    // Only existence matters, so one result is enough to mark the item as liked.
                    likeQuery.setLimit(1);
                    List<ParseObject> likeResults = likeQuery.find();
                    if (likeResults != null && !likeResults.isEmpty()) {
                        likeParseObject = likeResults.get(0);
                    }
                    if (likeParseObject != null) {
                        isLiked = true;
                    }
                    return likeCount;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // -1 signals no result, whether from the skip condition or from any exception in the
            // queries.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer likeCount) {
            super.onPostExecute(likeCount);
            // A null or negative result leaves the widget unchanged.
            if (likeCount != null && likeCount > -1) {
                try {
                    if (viewHolder.favouriteLikeLayout != null) {
                        viewHolder.favouriteLikeLayout.setProduct(isLiked, "product_" + productObject.getObjectId(), likeCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Maps the stored colour index to a status colour: 0 to 8 pick status_color_1 to
     * status_color_9, and any other value, such as 9 or -1, falls through to status_color_10. For
     * example, index 4 returns status_color_5.
     */
    public int getBackgroundColor(int displayType) {
        if (displayType == 0) {
            return context.getResources().getColor(R.color.status_color_1);
        } else if (displayType == 1) {
            return context.getResources().getColor(R.color.status_color_2);
        } else if (displayType == 2) {
            return context.getResources().getColor(R.color.status_color_3);
        } else if (displayType == 3) {
            return context.getResources().getColor(R.color.status_color_4);
        } else if (displayType == 4) {
            return context.getResources().getColor(R.color.status_color_5);
        } else if (displayType == 5) {
            return context.getResources().getColor(R.color.status_color_6);
        } else if (displayType == 6) {
            return context.getResources().getColor(R.color.status_color_7);
        } else if (displayType == 7) {
            return context.getResources().getColor(R.color.status_color_8);
        } else if (displayType == 8) {
            return context.getResources().getColor(R.color.status_color_9);
        } else
            return context.getResources().getColor(R.color.status_color_10);
    }


    // Builds the YouTube thumbnail URL from the video id found in the link.
    private String extractURLID(String url) {

        // The lookbehind accepts several known link forms, plain or percent-encoded, and the id
        // runs until the first #, &, ? or newline. For example, a path containing
        // watch?v=abc123&t=5 yields abc123.
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);

        if (matcher.find()) {
            return "https://img.youtube.com/vi/" + matcher.group() + "/hqdefault.jpg";
        }
        // With no match the method returns null, and that null is passed straight to the image
        // loader.
        return null;
    }


    /**
     * Linear search returning the first index whose object id equals the given id, or -1 when
     * there is none.
     */
    public int indexOfProduct(String objectId) {
        for (int i = 0; i < list.size(); i++) {
            ParseObject object = list.get(i);
            if (object.getObjectId().equals(objectId)) {
                return i;
            }
        }
        return -1;
    }

    public boolean checkNetworkConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns true only when an active network exists and reports itself as connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Calls the like or unlike cloud function for the current user, keyed as parentId for user
     * type 1 and teacherId otherwise.
     */
    private void saveLikeForProduct(String productId, boolean isLiked) {
        final Map<String, Object> params = new HashMap<>();
        params.put("messageId", productId);
        if (JuniorBaseActivity.getApplicationUserType() == 1) {
            params.put("parentId", JuniorBaseActivity.getCurrentUserId());
        } else {
            params.put("teacherId", JuniorBaseActivity.getCurrentUserId());
        }
        String functionNmae = "function_UnlikePost";
        if (isLiked) {
            functionNmae = "function_LikePost";

        }
        try {
            // The call runs in the background with an empty callback, so its result and any error
            // never reach this adapter.
            ParseCloud.callFunctionInBackground(functionNmae, params, new FunctionCallback<Object>() {
                @Override
                public void done(Object results, ParseException e) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns a fixed image URL for display values 0 to 5 and an empty string for any other value.
     */
    public String getThumbnail(int display) {
        String str = "";
        if (display == 0) {
            str = "https://images-na.ssl-images-amazon.com/images/I/61ypmrAPIkL._AC_SL1000_.jpg";
        } else if (display == 1) {
            str = "https://i.ytimg.com/vi/WuRzGTaU3_g/maxresdefault.jpg";
        } else if (display == 2) {
            str = "https://www.thegardnerschool.com/wp-content/uploads/2018/12/Top_Toys_For_Preschoolers.jpg";
        } else if (display == 3) {
            str = "https://cdn.vox-cdn.com/thumbor/Wa_GKNeLJfd_xKZyqP88ak84LZE=/0x0:6953x4750/1200x800/filters:focal(2921x1819:4033x2931)/cdn.vox-cdn.com/uploads/chorus_image/image/65820406/AdobeStock_259518799.0.jpeg";
        } else if (display == 4) {
            str = "https://cms.qz.com/wp-content/uploads/2018/12/Which-toys-to-get-kids-for-christmas-e1544115821243.jpg";
        } else if (display == 5) {
            str = "https://i5.walmartimages.ca/images/Enlarge/993/365/999999-62823993365.jpg";
        }
        return str;
    }


}
