/*
 * Shows a list of AlbumFile items in a RecyclerView, drawing images and all other media types as
 * two different tile layouts. The list arrives through notifyDataSetChanged(List); until then
 * getItemCount reports zero and nothing is bound. getItemViewType sorts each item into type 1 or
 * 2, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it. Both holders
 * send a tap to the listener given at construction, along with the tapped view and its adapter
 * position.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavilor.R;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.impl.OnItemClickListener;
import com.yanzhenjie.album.util.AlbumUtils;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until notifyDataSetChanged(List) is first called, which is why getItemCount maps null
     * to zero rows.
     */
    private List<AlbumFile> mAlbumFiles;

    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListener;

    public AlbumAdapter(Context context, OnItemClickListener itemClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Only the reference is stored. Later edits to the caller's list show up only after another
     * notify call, which rebinds every row through the inherited notifyDataSetChanged().
     */
    public void notifyDataSetChanged(List<AlbumFile> albumFiles) {
        this.mAlbumFiles = albumFiles;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        AlbumFile albumFile = mAlbumFiles.get(position);
        // Images map to view type 1 and every other media type, such as video, maps to 2.
        // onCreateViewHolder and onBindViewHolder switch on these same two numbers, so all three
        // must change together.
        if (albumFile.getMediaType() == AlbumFile.TYPE_IMAGE) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                return new ImageViewHolder(mInflater.inflate(R.layout.item_content_image, parent, false), mItemClickListener);
            }
            case 2: {
                return new VideoViewHolder(mInflater.inflate(R.layout.item_content_video, parent, false), mItemClickListener);
            }
            default: {
                // Unreachable while getItemViewType returns only 1 or 2.
                throw new AssertionError("This should not be the case.");
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the item, so the holder is cast to the class that
        // onCreateViewHolder built for that same type.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1: {
                ((ImageViewHolder) holder).setData(mAlbumFiles.get(position));
                break;
            }
            case 2: {
                ((VideoViewHolder) holder).setData(mAlbumFiles.get(position));
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mAlbumFiles == null ? 0 : mAlbumFiles.size();
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final OnItemClickListener mItemClickListener;

        private ImageView mIvImage;

        ImageViewHolder(View itemView, OnItemClickListener itemClickListener) {
            super(itemView);
            this.mItemClickListener = itemClickListener;
            mIvImage = (ImageView) itemView.findViewById(R.id.iv_album_content_image);
            itemView.setOnClickListener(this);
        }

        public void setData(AlbumFile albumFile) {
            // Image loading is handed to the loader held in Album's global configuration.
            Album.getAlbumConfig().getAlbumLoader().load(mIvImage, albumFile);
        }

        @Override
        public void onClick(View v) {
            // The listener may be null. A click reports the view and the holder's current adapter
            // position, which RecyclerView gives as NO_POSITION (-1) for an item removed but not
            // yet laid out again.
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    private static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final OnItemClickListener mItemClickListener;

        private ImageView mIvImage;
        private TextView mTvDuration;

        VideoViewHolder(View itemView, OnItemClickListener itemClickListener) {
            super(itemView);
            this.mItemClickListener = itemClickListener;
            // These ids come from the album library's R class, not the app's. They must exist in
            // item_content_video for setData to find non-null views.
            mIvImage = (ImageView) itemView.findViewById(com.yanzhenjie.album.R.id.iv_album_content_image);
            mTvDuration = (TextView) itemView.findViewById(com.yanzhenjie.album.R.id.tv_duration);
            itemView.setOnClickListener(this);
        }

        void setData(AlbumFile albumFile) {
            Album.getAlbumConfig().getAlbumLoader().load(mIvImage, albumFile);
            // AlbumUtils.convertDuration turns the file's raw duration into display text.
            mTvDuration.setText(AlbumUtils.convertDuration(albumFile.getDuration()));
        }

        @Override
        public void onClick(View v) {
            // Forwards the click in the same way as the image holder, including the null check.
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
