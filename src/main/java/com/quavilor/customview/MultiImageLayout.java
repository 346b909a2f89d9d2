/*
 * Rebuilds its children on each setImages call. Up to four cells are placed two per horizontal
 * row, each an image loaded with Glide from the thumbnail path or else the full image path, plus
 * an overlay counting the pictures that do not fit.
 */
package com.quavilor.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavilor.model.Album;

import java.util.List;

/**
 * Thumbnails of a message's image album: one picture full width, otherwise a grid of two
 * columns and at most two rows, the last cell showing "+N" for the pictures left out.
 */
public class MultiImageLayout extends LinearLayout {

    private static final int MAX_CELLS = 4;

    public MultiImageLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MultiImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setImages(List<Album> albums) {
        // Old rows are dropped first, so a null or empty list leaves the layout empty.
        removeAllViews();
        if (albums == null || albums.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (2 * density);
        int cells = Math.min(albums.size(), MAX_CELLS);
        // A single picture gets a taller 200 dp row, and several pictures get 120 dp rows.
        int cellHeight = (int) ((cells == 1 ? 200 : 120) * density);

        LinearLayout row = null;
        for (int i = 0; i < cells; i++) {
            // A new row starts at each even index, so 3 pictures give one row of two and a second
            // row where the single cell's weight of 1 fills the whole width.
            if (i % 2 == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, cellHeight));
            }
            FrameLayout cell = new FrameLayout(getContext());
            LayoutParams cellParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            cellParams.setMargins(margin, margin, margin, margin);
            row.addView(cell, cellParams);

            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.LTGRAY);
            cell.addView(imageView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            Album album = albums.get(i);
            String path = album.getThumbnailPath() != null ? album.getThumbnailPath() : album.getImagePath();
            // Without a path the cell keeps only its grey background.
            if (path != null && path.length() > 0) {
                Glide.with(getContext()).load(path).into(imageView);
            }

            // Only the last shown cell gets the overlay: 7 albums show 4 cells, the fourth marked
            // +3.
            if (i == cells - 1 && albums.size() > cells) {
                TextView more = new TextView(getContext());
                more.setText("+" + (albums.size() - cells));
                more.setTextColor(Color.WHITE);
                more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                more.setGravity(Gravity.CENTER);
                // Half-transparent black keeps the picture visible under the count.
                more.setBackgroundColor(0x80000000);
                cell.addView(more, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }
}
