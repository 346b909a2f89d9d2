/*
 * Builds the emoji panel in code: one tab per category, labelled with that category's first emoji,
 * plus a backspace button, above an EmojiconGridView that fills the rest. Tapping a tab highlights
 * it and loads its category into the grid, while emoji taps go straight to the grid's listener.
 * Keyboard tracking starts only after setSizeForSoftKeyboard: its layout listener keeps
 * keyBoardOpen, resizes the popup to the keyboard and completes a show requested with
 * showAtBottomPending. Until the keyboard is measured, the popup is 250 dp tall.
 */
package com.quavilor.customview.emojiview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.emoji.Nature;
import com.rockerhieu.emojicon.emoji.Objects;
import com.rockerhieu.emojicon.emoji.People;
import com.rockerhieu.emojicon.emoji.Places;
import com.rockerhieu.emojicon.emoji.Symbols;

/**
 * Emoji keyboard shown in a popup over the soft keyboard's place at the bottom of the screen:
 * a row of category tabs and a backspace key above a grid of emojis.
 * Watches the root view to know whether the soft keyboard is open and how tall it is.
 */
public class EmojiconsPopup extends PopupWindow {

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /**
     * Tab order follows this array; each category must hold at least one emoji, since its first
     * one labels the tab.
     */
    private static final Emojicon[][] CATEGORIES = {People.DATA, Nature.DATA, Objects.DATA, Places.DATA, Symbols.DATA};

    private final View rootView;
    private final EmojiconGridView gridView;
    private final TextView[] tabs = new TextView[CATEGORIES.length];
    /**
     * Last seen keyboard state; the open and close callbacks fire only when it changes.
     */
    private boolean keyBoardOpen;
    /**
     * Set when a show was requested while the keyboard was closed; the layout listener shows the
     * popup once the keyboard appears.
     */
    private boolean pendingOpen;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));

        LinearLayout tabBar = new LinearLayout(context);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        int tabHeight = (int) (44 * density);
        for (int i = 0; i < CATEGORIES.length; i++) {
            final int category = i;
            TextView tab = new TextView(context);
            tab.setText(CATEGORIES[i][0].getEmoji());
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCategory(category);
                }
            });
            tabs[i] = tab;
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, tabHeight, 1f));
        }
        ImageButton backspace = new ImageButton(context);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        backspace.setBackgroundColor(Color.TRANSPARENT);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiconBackspaceClickedListener != null) {
                    onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        // The backspace key takes an equal share of the bar, as a sixth column beside the five
        // tabs.
        tabBar.addView(backspace, new LinearLayout.LayoutParams(0, tabHeight, 1f));
        content.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabHeight));

        gridView = new EmojiconGridView(context);
        // Zero height with weight 1 gives the grid all the height left under the tab bar.
        content.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        selectCategory(0);

        setContentView(content);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int) (250 * density));
    }

    private void selectCategory(int category) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackgroundColor(i == category ? Color.LTGRAY : Color.TRANSPARENT);
        }
        gridView.setEmojicons(CATEGORIES[category]);
    }

    /** Follows the soft keyboard: sizes the popup to it and reports it opening and closing. */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int screenHeight = rootView.getRootView().getHeight();
                // The keyboard height is the part of the root view below the visible frame: a 2000
                // px screen whose visible frame ends at 1200 gives 800.
                int keyboardHeight = screenHeight - visible.bottom;
                // Only more than 15% counts as a keyboard, so a 100 px navigation bar on that
                // screen (under 300) reads as closed.
                if (keyboardHeight > screenHeight * 0.15f) {
                    // Resized on every layout while the keyboard is up, so a change in its height
                    // is followed even without a new open callback.
                    setHeight(keyboardHeight);
                    if (!keyBoardOpen) {
                        keyBoardOpen = true;
                        if (onSoftKeyboardOpenCloseListener != null) {
                            onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyboardHeight);
                        }
                    }
                    if (pendingOpen) {
                        pendingOpen = false;
                        // A deferred show happens here, after the height has been set to the
                        // keyboard's.
                        showAtBottom();
                    }
                } else if (keyBoardOpen) {
                    keyBoardOpen = false;
                    if (onSoftKeyboardOpenCloseListener != null) {
                        onSoftKeyboardOpenCloseListener.onKeyboardClose();
                    }
                }
            }
        });
    }

    public boolean isKeyBoardOpen() {
        return keyBoardOpen;
    }

    /** Shows the popup over the soft keyboard. */
    public void showAtBottom() {
        // Anchored to the root view's window at its bottom edge, full width, with the current
        // height.
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /** Shows the popup as soon as the soft keyboard is open. */
    public void showAtBottomPending() {
        // Shows now if the keyboard is already up; otherwise it waits for the layout listener,
        // which exists only after setSizeForSoftKeyboard.
        if (isKeyBoardOpen()) {
            showAtBottom();
        } else {
            pendingOpen = true;
        }
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        this.onSoftKeyboardOpenCloseListener = listener;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        gridView.setOnEmojiconClickedListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        this.onEmojiconBackspaceClickedListener = listener;
    }
}
