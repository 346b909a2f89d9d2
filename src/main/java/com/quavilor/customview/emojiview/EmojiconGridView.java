/*
 * Shows one category's emojis in auto-fitting 44 dp columns through an inner adapter that reads
 * the emojicons field directly, so setEmojicons swaps the array, refreshes and scrolls back to the
 * top. A tap looks up the same array at the tapped position and passes that emoji to the listener,
 * if one is set.
 */
package com.quavilor.customview.emojiview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Grid of emojis of one category; a tap reports the emoji to the OnEmojiconClickedListener.
 */
public class EmojiconGridView extends GridView {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    /**
     * Never null: it starts empty and setEmojicons turns null into an empty array, so getCount and
     * the lookups need no check.
     */
    private Emojicon[] emojicons = new Emojicon[0];
    private OnEmojiconClickedListener onEmojiconClickedListener;
    /**
     * Instance field initialisers run right after super(), so this adapter exists when the
     * constructor body calls setAdapter.
     */
    private final BaseAdapter emojiAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return emojicons.length;
        }

        @Override
        public Object getItem(int position) {
            return emojicons[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmojiconTextView cell = (EmojiconTextView) convertView;
            // Size, gravity and padding are set only on new cells; reused cells keep them and get
            // only new text.
            if (cell == null) {
                cell = new EmojiconTextView(parent.getContext());
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                cell.setGravity(Gravity.CENTER);
                int padding = (int) (6 * getResources().getDisplayMetrics().density);
                cell.setPadding(padding, padding, padding, padding);
            }
            cell.setText(emojicons[position].getEmoji());
            return cell;
        }
    };

    public EmojiconGridView(Context context) {
        this(context, null);
    }

    public EmojiconGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(AUTO_FIT);
        setColumnWidth((int) (44 * getResources().getDisplayMetrics().density));
        // Leftover width is spread over the columns instead of being left as a gap.
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        setAdapter(emojiAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onEmojiconClickedListener != null) {
                    onEmojiconClickedListener.onEmojiconClicked(emojicons[position]);
                }
            }
        });
    }

    public void setEmojicons(Emojicon[] emojicons) {
        this.emojicons = emojicons == null ? new Emojicon[0] : emojicons;
        emojiAdapter.notifyDataSetChanged();
        // Returns to the first emoji after a category change.
        setSelection(0);
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener onEmojiconClickedListener) {
        this.onEmojiconClickedListener = onEmojiconClickedListener;
    }
}
