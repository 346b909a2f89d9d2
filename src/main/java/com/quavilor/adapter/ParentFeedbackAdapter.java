/*
 * Builds each row in code on every getView call, ignoring convertView, so every row's controls are
 * new and wired to the ParseObject at that position. A row shows the question's name, then one
 * input chosen by scaleType; any other type shows the question alone. Each new row first reads the
 * stored answer back into its input, and each input writes to the question object on every change,
 * so answers survive scrolling.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.ParseObject;

import java.util.List;

/**
 * The school's feedback questions (SchoolRatingParams), each answered in its row by its scaleType:
 * 1 stars (kept as "barRating"), 2 free text ("textRating"), 3 thumbs up or down ("thumbRating").
 * The answers stay on the question objects, where the screen's submit reads them; 1 and 3 are mandatory.
 */
public class ParentFeedbackAdapter extends ArrayAdapter<ParseObject> {
    private final LayoutInflater layoutInflater;
    private List<ParseObject> list;

    public ParentFeedbackAdapter(Context context, LayoutInflater layoutInflater, List<ParseObject> list) {
        super(context, 0, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ParseObject feedback = list.get(position);
        Context context = layoutInflater.getContext();
        // 12dp in pixels at the screen's density; at a density of 2.0 the padding is 24 px on each
        // side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, padding);

        int type = feedback.getInt("scaleType");
        TextView questionTv = new TextView(context);
        String question = feedback.getString("name");
        // A missing name shows as empty text; only types 1 and 3 get the asterisk.
        questionTv.setText((question != null ? question : "") + (type == 1 || type == 3 ? " *" : ""));
        questionTv.setTextSize(16);
        row.addView(questionTv);

        if (type == 1) {
            RatingBar ratingBar = new RatingBar(context);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1f);
            // Stored ratings are whole-number strings written by the listener below, e.g. "4",
            // parsed back into the bar; restoring happens before the listener is attached, so it
            // writes nothing back.
            if (feedback.getString("barRating") != null) {
                ratingBar.setRating(Float.parseFloat(feedback.getString("barRating")));
            }
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                    // A rating of zero removes the key instead of storing "0", so an unrated
                    // question has no barRating at all.
                    if (rating > 0) {
                        feedback.put("barRating", String.valueOf((int) rating));
                    } else {
                        feedback.remove("barRating");
                    }
                }
            });
            row.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else if (type == 2) {
            EditText answerEt = new EditText(context);
            answerEt.setHint("Your views");
            // Saved text is restored before the watcher is added, so filling the field triggers no
            // write.
            if (feedback.getString("textRating") != null) {
                answerEt.setText(feedback.getString("textRating"));
            }
            answerEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Answers are stored trimmed; text of only whitespace removes the key, leaving
                    // the question unanswered.
                    if (s.toString().trim().length() > 0) {
                        feedback.put("textRating", s.toString().trim());
                    } else {
                        feedback.remove("textRating");
                    }
                }
            });
            row.addView(answerEt);
        } else if (type == 3) {
            RadioGroup thumbs = new RadioGroup(context);
            thumbs.setOrientation(RadioGroup.HORIZONTAL);
            final RadioButton up = new RadioButton(context);
            up.setText("\uD83D\uDC4D");
            // Generated ids let the RadioGroup tell the two buttons apart and let check() select
            // one; each row built gets new ids.
            up.setId(View.generateViewId());
            RadioButton down = new RadioButton(context);
            down.setText("\uD83D\uDC4E");
            down.setId(View.generateViewId());
            thumbs.addView(up);
            thumbs.addView(down);
            // Only "up" or "down" restore a choice; a missing or other value leaves both buttons
            // unchecked.
            if ("up".equals(feedback.getString("thumbRating"))) {
                thumbs.check(up.getId());
            } else if ("down".equals(feedback.getString("thumbRating"))) {
                thumbs.check(down.getId());
            }
            thumbs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any checked id other than the up button's is stored as "down"; check() above
                    // runs before this listener is set, so restoring writes nothing.
                    feedback.put("thumbRating", checkedId == up.getId() ? "up" : "down");
                }
            });
            row.addView(thumbs);
        }
        return row;
    }
}
