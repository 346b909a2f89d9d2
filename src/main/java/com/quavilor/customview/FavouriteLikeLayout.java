/*
 * Shows a like button with a count and keeps both in step when the user taps it. The button's tag
 * holds the item id, set through setFavorite, setMessage or setProduct. A tap toggles the button,
 * then updates the count in one of two ways: by arithmetic for tags prefixed "product_", or
 * through DBUtil for messages. It then sends the change to a Parse cloud function and tells the
 * optional listener. The shared static JuniorBaseActivity.isFavouriteSaving is true while a cloud
 * call is pending.
 */
package com.quavilor.customview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.listeners.JuniorOnFavouriteCallListener;
import com.quavilor.model.Message;
import com.quavilor.util.DBUtil;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class FavouriteLikeLayout extends RelativeLayout {
    View view;
    MaterialFavoriteButton favoriteButton;
    TextViewGotham favoriteCount;

    JuniorOnFavouriteCallListener juniorOnFavouriteCallListener;

    /**
     * Does not inflate the children, so both view fields stay null and setFavorite and setCount do
     * nothing.
     */
    public FavouriteLikeLayout(Context context) {
        super(context);
    }

    public FavouriteLikeLayout(Context context,
                               AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public FavouriteLikeLayout(Context context,
                               AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is not forwarded, so this builds exactly like the two-argument form.
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(final Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // With attachToRoot true the children are added to this layout, so the lookups below
            // search this layout.
            view = inflater.inflate(R.layout.custom_favorite_layout, this, true);
        }
        favoriteButton = (MaterialFavoriteButton) view.findViewById(R.id.fav);
        favoriteCount = (TextViewGotham) view.findViewById(R.id.fav_count);
        favoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an active connection the button is not toggled and only a short toast
                // appears.
                if(checkNetworkConnection()) {
                MaterialFavoriteButton favButton = (MaterialFavoriteButton)v;
                try {
                    // Taps before any id has been set as the tag are ignored.
                    if (favButton.getTag() != null) {
                        String messId = (String) favButton.getTag();
                        // Toggling first makes isFavorite return the new state used below.
                        favButton.toggleFavorite();
                        boolean cLiked = favButton.isFavorite();
                        // Tags prefixed with "product_" belong to products rather than messages
                        if (messId.startsWith("product_")) {
                            // Strips the eight-character "product_" prefix, so "product_42"
                            // becomes "42".
                            messId = messId.substring(8, messId.length());
                            int count = 0;
                            // An empty count, which setCount writes for zero or less, reads as 0.
                            // Text "5" becomes 6 on like and 4 on unlike.
                            if (favoriteCount.getText().toString().length() > 0) {
                                count = Integer.parseInt(favoriteCount.getText().toString());
                            }
                            if (cLiked) {
                                count = count + 1;
                            } else {
                                count = count - 1;
                            }
                            // This Message only carries id, total and liked state to the listener.
                            Message m = new Message();
                            m.setMessageID(messId);
                            m.setTotalLikes(count);
                            m.setIsLiked(cLiked);
                            // Type 1 matches what setProduct uses for products.
                            setCount(cLiked, count, 1);
                            saveLikeForProduct(messId,cLiked);
                            if (juniorOnFavouriteCallListener != null)
                                juniorOnFavouriteCallListener.onFaouriteChanged(m);
                        }else {
                            // The branch id comes from the current super school, or else from the
                            // stored message's default school id looked up by ObjectId.
                            String branchId = "";
                            if (JuniorBaseActivity.getSuperSchool() != null) {
                                branchId = JuniorBaseActivity.getSuperSchool().getBranchId();
                            }
                            if (branchId == null || branchId.isEmpty()) {
                                Message m = DBUtil.getMessage("ObjectId", messId);
                                if (m != null)
                                    branchId = m.getDefaultSchoolId();
                            }
                            // The returned message drives the count. If it is null the display and
                            // listener are left alone, but the cloud call below still runs.
                            Message m = DBUtil.updateFavouriteMessage(context, messId, cLiked, branchId);
                            if (m != null)
                                setCount(m.isLiked(), m.getCount(), m.getType());
                            saveLike(messId, cLiked);
                            if (juniorOnFavouriteCallListener != null && m != null)
                                juniorOnFavouriteCallListener.onFaouriteChanged(m);
                        }
                    }
                }catch (SQLException sql){
                    // A database failure undoes the toggle so the button matches stored state, and
                    // skips the cloud call and listener.
                    favButton.toggleFavorite();
                }
                }else
                    Toast.makeText(getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * The tag set here is the id the click handler reads. Birthday messages use their own icon
     * pair.
     */
    public void setFavorite(boolean like, String messageId, int type) {
        if (favoriteButton != null) {
            favoriteButton.setFavorite(like);
            favoriteButton.setTag(messageId);
            if (type == MESSAGE_TYPE.BIRTHDAY.getValue()) {
                favoriteButton.setFavoriteResource(R.drawable.junior_birthday_like);
                favoriteButton.setNotFavoriteResource(R.drawable.junior_birthday_unlike);
            } else {
                favoriteButton.setFavoriteResource(R.drawable.junior_like);
                favoriteButton.setNotFavoriteResource(R.drawable.junior_unlike);
            }
        }
    }

    public void setCount(boolean like, int count, int type) {
        if (favoriteCount != null) {
            // Counts of zero or less show as blank instead of a number.
            if (count <= 0) {
                favoriteCount.setText("");
            } else {
                favoriteCount.setText(count + "");
            }
        } else {
            // Without inflated views there is no text to colour.
            return;
        }
        // Liked counts are white for birthdays and pink otherwise, and unliked counts are
        // grey_bold in both cases.
        if (type == MESSAGE_TYPE.BIRTHDAY.getValue()) {
            if (like) {
                favoriteCount.setTextColor(getContext().getResources().getColor(R.color.white));
            } else {
                favoriteCount.setTextColor(getContext().getResources().getColor(R.color.grey_bold));
            }
        } else {
            if (like) {
                favoriteCount.setTextColor(getContext().getResources().getColor(R.color.pink));
            } else {
                favoriteCount.setTextColor(getContext().getResources().getColor(R.color.grey_bold));
            }
        }
    }

    public void setMessage(Message m) {
        if(m!=null) {
            setFavorite(m.isLiked(), m.getMessageID(), m.getType());
            setCount(m.isLiked(), m.getTotalLikes(), m.getType());
        }
    }

    /**
     * Taps take the product path only if prodId starts with "product_", since it becomes the tag
     * checked by the click handler.
     */
    public void setProduct(boolean like, String prodId, int count) {
            setFavorite(like, prodId, 1);
            setCount(like, count, 1);
    }


    public JuniorOnFavouriteCallListener getJuniorOnFavouriteCallListener() {
        return juniorOnFavouriteCallListener;
    }

    public void setJuniorOnFavouriteCallListener(JuniorOnFavouriteCallListener juniorOnFavouriteCallListener) {
        this.juniorOnFavouriteCallListener = juniorOnFavouriteCallListener;
    }

    /**
     * User type 1 sends the id as parentId and others as teacherId. like chooses
     * function_LikePost, otherwise function_UnlikePost.
     */
    private void saveLike(String messageId, boolean like) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("messageId", messageId);
        String fn = "";
        if (JuniorBaseActivity.getApplicationUserType() == 1)
            params.put("parentId", JuniorBaseActivity.getCurrentUserId());
        else
            params.put("teacherId", JuniorBaseActivity.getCurrentUserId());
        if (!like)
            fn = "function_UnlikePost";
        else
            fn = "function_LikePost";
        try {
            // The flag is cleared in done whether or not the call failed, or in the catch if
            // starting the call throws.
            JuniorBaseActivity.isFavouriteSaving = true;
            ParseCloud.callFunctionInBackground(fn, params,
                    new FunctionCallback<Object>() {
                        public void done(Object ratings, ParseException e) {
                             JuniorBaseActivity.isFavouriteSaving = false;
                        }
                    });
        } catch (Exception e) {
            JuniorBaseActivity.isFavouriteSaving = false;
        }
    }

    /**
     * Sends the same parameters to the same cloud functions as saveLike, with the stripped product
     * id as messageId.
     */
    private void saveLikeForProduct(String messageId, boolean like) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("messageId", messageId);
        String fn = "";
        if (JuniorBaseActivity.getApplicationUserType() == 1)
            params.put("parentId", JuniorBaseActivity.getCurrentUserId());
        else
            params.put("teacherId", JuniorBaseActivity.getCurrentUserId());
        if (!like)
            fn = "function_UnlikePost";
        else
            fn = "function_LikePost";
        try {
            JuniorBaseActivity.isFavouriteSaving = true;
            ParseCloud.callFunctionInBackground(fn, params,
                    new FunctionCallback<Object>() {
                        public void done(Object ratings, ParseException e) {
                               JuniorBaseActivity.isFavouriteSaving = false;
                        }
                    });
        } catch (Exception e) {
            JuniorBaseActivity.isFavouriteSaving = false;
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean checkNetworkConnection() {
        ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
