/*
 * Shows ParseObject profiles in a RecyclerView, each with a picture, a name and a role or login
 * line, and draws a border on the ones counted as selected. onBindViewHolder fills each holder
 * through setImage, then decides the border from selectedUserIds and, for non-Teacher objects,
 * also from selectedMap. The caller owns the profile list and both selection collections, and the
 * adapter reads them on every bind. Each card carries its ParseObject as its tag, and a tap hands
 * that object to the listener set by setOnItemClickListener.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavilor.R;
import com.quavilor.model.ProfileSelectionListener;
import com.quavilor.util.GlideUtil;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.HashMap;
import java.util.List;

public class ProfileSelectionAdapter extends RecyclerView.Adapter<ProfileSelectionAdapter.ViewHolder> {
    private List<ParseObject> userProfiles;
    private List<String> selectedUserIds;
    Context context;
    LayoutInflater layoutInflater;

    /**
     * Maps an object id to the selected object for that id. It is consulted for each non-Teacher
     * object whose id is in selectedUserIds, so every such id needs an entry here.
     */
    HashMap<String, ParseObject> selectedMap;

    ProfileSelectionListener onItemClickListener;


    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView profileName;
        private ImageView profileImage;
        private TextView profileInfo;
        private TextView schoolInfo;
        private LinearLayout container;
        LinearLayout myCardView;


        public ViewHolder(View view) {
            super(view);
            profileName = (TextView) view.findViewById(R.id.name);
            profileImage = (ImageView) view.findViewById(R.id.image);
            profileInfo = (TextView) view.findViewById(R.id.profileInfo);
            schoolInfo = (TextView) view.findViewById(R.id.schoolInfo);
            container = (LinearLayout) view.findViewById(R.id.container);
            myCardView = (LinearLayout) view.findViewById(R.id.myCardView);
        }
    }

    public ProfileSelectionAdapter(Context context, LayoutInflater layoutInflater, final List<ParseObject> userProfiles,
                                   final List<String> selectedUserIds, HashMap<String, ParseObject> selectedMap) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        // The caller's references are kept as given, so the adapter reads any later changes the
        // caller makes to these collections.
        this.userProfiles = userProfiles;
        this.selectedUserIds = selectedUserIds;
        this.selectedMap = selectedMap;

    }

    public void setOnItemClickListener(ProfileSelectionListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the stored layoutInflater.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item, parent, false);

        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ParseObject parseObject = userProfiles.get(position);
        setImage(holder, parseObject);

        holder.profileName.setText(parseObject.getString("Name"));
        // Clears any border left by a previously bound item before deciding whether this one is
        // selected.
        holder.myCardView.setBackgroundResource(0);

        if (selectedUserIds.contains(parseObject.getObjectId())) {
                                  if(parseObject.getClassName().equals("Teacher")){



                                      holder.myCardView.setBackgroundResource(R.drawable.border_image_view);
                                  }else{

                                      // An id alone is not enough for non-Teacher objects: the
                                      // border is drawn only when the studentLogin flag matches
                                      // the selected entry. So if the selected entry has
                                      // studentLogin true, only the item with the same id whose
                                      // flag is also true gets the border.
                                      ParseObject object= selectedMap.get(parseObject.getObjectId());

                                      if(parseObject.getBoolean("studentLogin")==object.getBoolean("studentLogin")){
                                          holder.myCardView.setBackgroundResource(R.drawable.border_image_view);
                                      }
                                  }
        }

        // The click listener reads the object from the tag rather than capturing position, so it
        // passes the object this card was last bound to; onItemClickListener must be set before
        // the first tap.
        holder.myCardView.setTag(parseObject);



        holder.myCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onAdd((ParseObject) v.getTag());

            }
        });

    }

    @Override
    public int getItemCount() {
        return userProfiles.size();
    }

    private void setImage(ViewHolder viewHolder, ParseObject info) {
        try {
            // Teacher is matched case-sensitively and Kid case-insensitively; any other class gets
            // only the generic picture, and its text fields are left as they are.
            if (info.getClassName().equals("Teacher")) {
                viewHolder.profileImage.setImageResource(R.drawable.teacher_emoji);
                if (info.getString("designation") != null && info.getString("designation").length() > 0) {

                    viewHolder.profileInfo.setText(info.getString("designation"));

                } else {
                    String roleName = "Teacher";
                    // Without a designation, the Role number picks a title: 10 or more gives
                    // Franchiser (for example 12), 3 gives Director, 2 gives CenterHead, and
                    // anything else, such as 1, stays Teacher.
                    int role = info.getInt("Role");

                    if (role >= 10) {
                        roleName = "Franchiser";
                    } else if (role == 3) {
                        roleName = "Director";
                    } else if (role == 2) {
                        roleName = "CenterHead";
                    }

                    viewHolder.profileInfo.setText(roleName);
                }

                if (info.getString("school") != null) {
                    viewHolder.schoolInfo.setText(info.getString("school"));
                } else {
                    viewHolder.schoolInfo.setText("");
                }

                ParseFile parseFile = info.getParseFile("Photo");
                if (parseFile != null) {

                    // The drawable set above stays in place when no Photo file is stored; with a
                    // file, GlideUtil loads its URL into the same view, with teacher_emoji passed
                    // for both drawable arguments.
                    GlideUtil.ImageLoad(context, parseFile.getUrl(), viewHolder.profileImage, R.drawable.teacher_emoji, R.drawable.teacher_emoji);
                }
            } else if (info.getClassName().equalsIgnoreCase("Kid")) {

                ParseFile parseFile = info.getParseFile("Photo");
                // Gender must be present, because a null Gender throws here and the catch block
                // then shows the generic picture.
                if (info.getString("Gender").equalsIgnoreCase("Male")) {
                    viewHolder.profileImage.setImageResource(R.drawable.baby_boy);
                    if (parseFile != null) {
                        GlideUtil.ImageLoad(context, parseFile.getUrl(), viewHolder.profileImage, R.drawable.baby_boy, R.drawable.baby_boy);
                    }

                } else if (info.getString("Gender").equalsIgnoreCase("Female")) {
                    viewHolder.profileImage.setImageResource(R.drawable.baby_girl);
                    if (parseFile != null) {
                        GlideUtil.ImageLoad(context, parseFile.getUrl(), viewHolder.profileImage, R.drawable.baby_girl, R.drawable.baby_girl);
                    }

                }

                if (info.getBoolean("studentLogin")) {
                    viewHolder.profileInfo.setText("Student Login");
                } else {
                    viewHolder.profileInfo.setText("Parent Login");
                }

                viewHolder.schoolInfo.setText(info.getString("school"));
            } else {
                viewHolder.profileImage.setImageResource(R.drawable.profile_pic);
            }


        } catch (Exception e) {

            // Any exception in the lookups above ends up here, and the generic picture replaces
            // whatever image had been set.
            e.printStackTrace();
            viewHolder.profileImage.setImageResource(R.drawable.profile_pic);
        }


    }

}
