/*
 * Shows help-video entries, each a ParseObject, as rows with a thumbnail, a title and a
 * description read from the "thumbnailURL", "title" and "description" fields. Thumbnails are
 * loaded through GlideUtil with the adapter's context.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.util.GlideUtil;
import com.parse.ParseObject;

import java.util.List;

public class HelpVideosListAdapter extends ArrayAdapter<ParseObject> {

    private final LayoutInflater layoutInflater;
    /**
     * getCount, getItem and getView all read this field rather than the base adapter's storage, so
     * setList() changes what is shown once the view is refreshed.
     */
    private List<ParseObject> list;
    private Context context;

    public HelpVideosListAdapter(Context context, LayoutInflater layoutInflater,
                                 List<ParseObject> objects) {
        super(context, R.layout.video_item, objects);

        this.layoutInflater = layoutInflater;
        this.list = objects;
        this.context = context;
    }

    public List<ParseObject> getList() {
        return list;
    }

    public void setList(List<ParseObject> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ParseObject getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.video_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.videoThumbnail = (ImageView) convertView.findViewById(R.id.video_thumbnail);
            viewHolder.videoName = (TextView) convertView.findViewById(R.id.videoName);
            viewHolder.videoNameDescription = (TextView) convertView.findViewById(R.id.videoNameDescription);
            convertView.setTag(viewHolder);
        }
        // The tag is read on both paths, so new and recycled rows bind the same way and every
        // field is overwritten for the current position.
        viewHolder = (ViewHolder) convertView.getTag();
        final ParseObject object = list.get(position);

        setThumbnailImageWitPath(object.getString("thumbnailURL"), viewHolder.videoThumbnail);
        viewHolder.videoName.setText(object.getString("title"));
        viewHolder.videoNameDescription.setText(object.getString("description"));

        return convertView;
    }

    /**
     * Loads the image at path into posterView through GlideUtil's cached loader, using the context
     * passed to the constructor.
     */
    public void setThumbnailImageWitPath(String path, ImageView posterView) {
        GlideUtil.loadImageWithCaches(context, path, posterView);
    }

    static class ViewHolder {
        protected ImageView videoThumbnail;
        protected TextView videoName;
        protected TextView videoNameDescription;
    }

}
