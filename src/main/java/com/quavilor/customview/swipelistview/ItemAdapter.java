/*
 * Binds a list of PickDrop entries to swipeable rows showing name, relation, phone number and a
 * round profile picture. getView reuses recycled rows through a holder kept in the row's tag,
 * fills it from the item at that position and loads the picture from a local file or through
 * GlideUtil. When isParent is set, the modify and delete views report to the
 * JuniorPickDropListener, and a confirmed delete removes the item and refreshes the list. setData
 * swaps the backing list that getCount and getView read.
 */
package com.quavilor.customview.swipelistview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavilor.R;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.quavilor.listeners.JuniorPickDropListener;
import com.quavilor.model.PickDrop;
import com.quavilor.util.GlideUtil;

import java.io.File;
import java.util.List;

public class ItemAdapter extends ArrayAdapter<PickDrop> {

	Context context;
	int layoutResID;
	List<PickDrop> data;
	private JuniorPickDropListener customListener;
	private boolean isParent;

	public ItemAdapter(Context context, int layoutResID, List<PickDrop> data,
			JuniorPickDropListener customListener, boolean isParent) {
		super(context, layoutResID, data);
		this.data = data;
		this.context = context;
		this.layoutResID = layoutResID;
		this.customListener = customListener;
		// isParent is fixed for the adapter's lifetime, so every row gets the same click
		// behaviour.
		this.isParent = isParent;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View row = view;
		PickUpHolder holder = null;
		if (row == null) {

			// The context must be an Activity, because the inflater is taken from it by cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(this.layoutResID, parent, false);
			holder = new PickUpHolder();
			holder.pickName = ((TextView) row.findViewById(R.id.pick_name));
			holder.relation = ((TextView) row.findViewById(R.id.pick_relation));
			holder.mobile = ((TextView) row.findViewById(R.id.pick_mobile));
			holder.modify = ((TextView) row.findViewById(R.id.swipe_modify));
			holder.delete = ((TextView) row.findViewById(R.id.swipe_delete));
			holder.imageView = ((CircularImageView) row
					.findViewById(R.id.pick_pic));
			row.setTag(holder);

		} else {
			holder = (PickUpHolder) row.getTag();
		}

		// Declared final so the click listeners below can capture the item bound to this row.
		final PickDrop itemdata = data.get(position);
		holder.pickName.setText(itemdata.getName());
		holder.relation.setText(itemdata.getRelation());
		holder.mobile.setText(itemdata.getPhoneNumber());
		holder.imageView.setTag(itemdata);
		loadProfilePic(holder.imageView, itemdata);

		if(isParent) {
			holder.modify.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customListener.onModify(itemdata);
				}
			});
			holder.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The item is removed only when onDelete returns true, using the position
					// captured when this row was bound.
					if(customListener.onDelete(itemdata)) {
						data.remove(position);
						notifyDataSetChanged();
					}
				}
			});
		} else {
			holder.modify.setClickable(false);
			holder.delete.setClickable(false);
		}

		return row;
	}
	
	public void setData(List<PickDrop> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so setData(null) shows an empty list instead of
		// throwing.
		return data == null ? 0 : data.size();
	}

	/**
	 * Caches the child views looked up once per inflated row, so recycled rows skip findViewById.
	 */
	static class PickUpHolder {
		TextView pickName;
		TextView relation;
		TextView mobile;
		TextView modify;
		TextView delete;
		CircularImageView imageView;
	}
	
    // Uses the locally stored picture if present, otherwise loads it from the profile URL
    private void loadProfilePic(ImageView view, PickDrop drop) {
        // The local file is named after the id; for example, id 42 gives "42.jpg" in the PicknDrop
        // folder under external storage.
        String picName = drop.getPickDropId() + ".jpg";
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/Triangle/Triangle PicknDrop/" + picName;
        // Exceptions and OutOfMemoryError are only logged, so on failure the view keeps whatever
        // image it already had.
        try {
            File file = new File(path);
            if (file.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(path);
                view.setImageBitmap(myBitmap);
            } else {
                // Without a local file, profile_pic serves as both the placeholder and the
                // fallback image.
                String picUrl = drop.getProfileImageUrl();
                GlideUtil.loadImage(context,
                        picUrl, view, R.drawable.profile_pic,
                        R.drawable.profile_pic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
