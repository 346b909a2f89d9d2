/*
 * Shows albums in a grid whose cells are built in code: a one-line date caption above a
 * center-cropped picture. A cell's caption is the album's formatted creation date, shown only when
 * it differs from the previous album's, so each date heads a run of adjacent albums. Pictures load
 * through GlideUtil from the first available of the local path, the thumbnail and the full image.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilor.model.Album;
import com.quavilor.util.GlideUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Album pictures in a grid (position = index in the album list). headerType is the gallery's filter choice:
 * 0 day view, 1 month view; the first picture of each day (or month) carries that date as a caption.
 */
public class GalleryAdapter extends ArrayAdapter<Album> {
    private final LayoutInflater layoutInflater;
    private List<Album> list;
    private final SimpleDateFormat dateFormat;

    static class ViewHolder {
        protected TextView dateTv;
        protected ImageView imageView;
    }

    public GalleryAdapter(Context context, LayoutInflater layoutInflater, List<Album> list, int headerType) {
        super(context, 0, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
        // Only headerType 1 selects month labels; 0 and any other value label by day.
        this.dateFormat = new SimpleDateFormat(headerType == 1 ? "MMMM yyyy" : "dd MMM yyyy", Locale.getDefault());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Context context = layoutInflater.getContext();
        if (convertView == null) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            holder = new ViewHolder();
            holder.dateTv = new TextView(context);
            holder.dateTv.setTextSize(12);
            holder.dateTv.setSingleLine(true);
            holder.imageView = new ImageView(context);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imageView.setAdjustViewBounds(true);
            // 96 dp converted to pixels for the picture height: on a density 2.0 screen this gives
            // 192 px.
            int size = (int) (96 * context.getResources().getDisplayMetrics().density);
            cell.addView(holder.dateTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            cell.addView(holder.imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Album album = list.get(position);
        String date = label(album);
        // Compares only with the previous position, so albums must arrive grouped by date. Labels
        // A, A, B caption positions 0 and 2, while A, B, A caption all three.
        boolean first = position == 0 || !date.equals(label(list.get(position - 1)));
        // Cleared on non-first cells so a recycled cell does not keep an older caption.
        holder.dateTv.setText(first ? date : "");

        // Local copy first, then thumbnail, then the full image path.
        String imageUrl = album.getAlbumLocalImagePath() != null ? album.getAlbumLocalImagePath() : album.getThumbnailPath();
        if (imageUrl == null) {
            imageUrl = album.getImagePath();
        }
        GlideUtil.loadImageWithCaches(context, imageUrl, holder.imageView);
        return convertView;
    }

    private String label(Album album) {
        // An album without a creation date gets an empty label, so a run of such albums shows no
        // caption.
        return album.getCreatedAt() != null ? dateFormat.format(album.getCreatedAt()) : "";
    }
}
