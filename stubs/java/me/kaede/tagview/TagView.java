// Stand-in for the library me.kaede.tagview, which no registry here serves.
package me.kaede.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows tags in rows that wrap at the view's width. Each tag is a rounded, bordered TextView styled from the
 * {@link Tag}'s fields; a deletable tag carries its delete indicator, which removes the tag and tells the
 * {@link OnTagDeleteListener}. Tapping a tag tells the {@link OnTagClickListener}.
 */
public class TagView extends ViewGroup {

    private static final float SPACING_DP = 5f;
    private static final float PADDING_H_DP = 8f;
    private static final float PADDING_V_DP = 4f;

    private final List<Tag> tags = new ArrayList<>();
    private OnTagClickListener onTagClickListener;
    private OnTagDeleteListener onTagDeleteListener;

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addTag(Tag tag) {
        tags.add(tag);
        addView(tagView(tag));
    }

    public void removeAllTags() {
        tags.clear();
        removeAllViews();
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        onTagDeleteListener = listener;
    }

    private View tagView(final Tag tag) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(px(PADDING_H_DP), px(PADDING_V_DP), px(PADDING_H_DP), px(PADDING_V_DP));
        GradientDrawable background = new GradientDrawable();
        background.setColor(tag.layoutColor);
        background.setCornerRadius(px(tag.radius));
        if (tag.layoutBorderSize > 0)
            background.setStroke(px(tag.layoutBorderSize), tag.layoutBorderColor);
        layout.setBackground(background);

        TextView text = new TextView(getContext());
        text.setText(tag.text);
        text.setTextColor(tag.tagTextColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
        layout.addView(text);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = tags.indexOf(tag);
                if (onTagClickListener != null && position >= 0)
                    onTagClickListener.onTagClick(tag, position);
            }
        });

        if (tag.isDeletable) {
            TextView delete = new TextView(getContext());
            delete.setText(tag.deleteIcon);
            delete.setTextColor(tag.deleteIndicatorColor);
            delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.deleteIndicatorSize);
            delete.setPadding(px(PADDING_H_DP), 0, 0, 0);
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = tags.indexOf(tag);
                    if (position < 0)
                        return;
                    tags.remove(position);
                    removeViewAt(position);
                    if (onTagDeleteListener != null)
                        onTagDeleteListener.onTagDeleted(tag, position);
                }
            });
            layout.addView(delete);
        }
        return layout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, maxRight - getPaddingLeft()), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int spacing = px(SPACING_DP);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            widest = Math.max(widest, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(widest + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int spacing = px(SPACING_DP);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    private int px(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}
