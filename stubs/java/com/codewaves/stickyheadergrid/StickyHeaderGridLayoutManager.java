// Stand-in for the library com.codewaves.stickyheadergrid, which no registry here serves.
package com.codewaves.stickyheadergrid;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A vertical grid layout manager. The app sets no sectioned adapter, so the whole list is one section (0)
 * and headers are not pinned; span sizes come from the app's {@link SpanSizeLookup}.
 */
public class StickyHeaderGridLayoutManager extends GridLayoutManager {

    private int headerBottomOverlapMargin;

    public StickyHeaderGridLayoutManager(int spanCount) {
        super(null, spanCount);
    }

    public void setHeaderBottomOverlapMargin(int margin) {
        headerBottomOverlapMargin = margin;
    }

    public int getHeaderBottomOverlapMargin() {
        return headerBottomOverlapMargin;
    }

    public void setSpanSizeLookup(final SpanSizeLookup lookup) {
        super.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return lookup.getSpanSize(0, position);
            }
        });
    }

    /** Span size of an item, by its section and its position in the section. */
    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int section, int position);
    }
}
