/*
 * Shows one row per child, where the user picks one of up to ten text options or, for diaries
 * whose type is 20, a time span on a range seek bar. Every pick is written onto the row's
 * SelectedObjectForRating, passed to the listener through addRatedRecipient, and recorded in
 * selectedMap under the child's kidObjectId. The click handlers then call notifyDataSetChanged,
 * and getView reads selectedMap to decide which option to highlight. Seek bar values are minutes
 * after 8:00 AM, from 0.10 up to 720 (8:00 PM), which the getTime methods turn into clock text. A
 * listener must be set before the user taps, because every handler calls it directly.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.diary.JuniorDiaryGetRecordsActivity;
import com.quavilor.activity.diary.JuniorDiaryOptionMarkingActivity;
import com.quavilor.model.Diary;
import com.quavilor.model.RatingInterfaceForLearning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class DiaryOptionMarkingAdapter extends BaseAdapter {
    /**
     * Row data, one entry per row; each constructor replaces this list with its argument, and
     * getCount treats a null list as zero rows.
     */
    List<SelectedObjectForRating> childrenList = new ArrayList<>();
    /**
     * Current selection per child, keyed by kidObjectId. It is created lazily by selectedMap(), so
     * null means no choice has been recorded since the adapter was built.
     */
    HashMap<String, SelectedObjectForRating> selectedMap;
    LayoutInflater layoutInflater;
    /**
     * options holds the button labels in order, so entry i labels button i+1, and only the first
     * ten are used. presentKids holds the object ids of children counted as present and is read
     * only when showAttendance is true.
     */
    List<String> options, presentKids;
    boolean showKidName = true, showAttendance = false;
    String selectedTag = null;
    Context context;
    Diary diary;
    /**
     * Receives every rated recipient. Both setters store an activity here, which requires those
     * activities to implement RatingInterfaceForLearning.
     */
    private RatingInterfaceForLearning onItemClickListener;

    /**
     * Builds the adapter with nothing preselected, so selectedMap stays null until the first pick.
     */
    public DiaryOptionMarkingAdapter(Context context, LayoutInflater l, Diary diary, List<SelectedObjectForRating> childrenList, List<String> options) {
        layoutInflater = l;
        this.childrenList = childrenList;
        this.options = options;
        this.context = context;
        this.diary = diary;
    }

    /**
     * @param selectedTag key into each child's rating map used to preselect an option
     */
    public DiaryOptionMarkingAdapter(Context context, LayoutInflater l, Diary diary, List<SelectedObjectForRating> childrenList, List<String> options, String selectedTag) {
        layoutInflater = l;
        this.childrenList = childrenList;
        this.options = options;
        this.context = context;
        this.diary = diary;
        this.selectedTag = selectedTag;

        // For each child with a ratingMap, copies the value stored under selectedTag into rating
        // unless it is "non", and records the child in selectedMap so getView highlights it.
        // Because selectedMap() toggles, two entries with the same kidObjectId and the same value
        // would leave that child unselected.
        if (childrenList != null && childrenList.size() > 0) {
            for (SelectedObjectForRating selectedObject : childrenList) {
                if (selectedObject.ratingMap != null && !selectedObject.ratingMap.get(this.selectedTag).equals("non")) {
                    selectedObject.rating = selectedObject.ratingMap.get(this.selectedTag);
                    selectedMap(selectedObject);
                }

            }
        }
    }

    public DiaryOptionMarkingAdapter(Context context, LayoutInflater l, Diary diary, List<SelectedObjectForRating> childrenList, List<String> options, boolean showKidName) {
        layoutInflater = l;
        this.childrenList = childrenList;
        this.options = options;
        this.context = context;
        this.showKidName = showKidName;
        this.diary = diary;
        // Only the first child is checked for a preselection here, and its existing rating is kept
        // unless it is null or "non".
        if (childrenList != null && childrenList.size() > 0) {
            SelectedObjectForRating selectedObject = childrenList.get(0);
            if (selectedObject.rating != null && !selectedObject.rating.equals("non")) {
                selectedMap(childrenList.get(0));
            }
        }
    }

    /**
     * Rebuilds all rows so the status label reflects the new attendance list.
     */
    public void setPresentKids(List<String> presentKids, boolean showAttendance) {
        this.presentKids = presentKids;
        this.showAttendance = showAttendance;
        notifyDataSetChanged();
    }

    /**
     * Both overloads store into the same field; the last call wins.
     */
    public void setOnItemClickListener(JuniorDiaryOptionMarkingActivity onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemClickListener(JuniorDiaryGetRecordsActivity onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list yields an empty view rather than an exception.
        if (childrenList != null) {
            return childrenList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row object. Rows are read straight from
        // childrenList everywhere in this adapter.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The row object for this position; the handlers below read it back from view tags rather
        // than from this local.
        final SelectedObjectForRating rating = childrenList.get(position);
        // A fresh row is inflated on each call and the passed-in view is not reused, so all
        // listeners and tags are bound anew every time.
        view = layoutInflater.inflate(R.layout.diary_option_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder();

        viewHolder.ChildName = (TextView) view.findViewById(R.id.childName);
        viewHolder.optionOne = (TextView) view.findViewById(R.id.option_one);
        viewHolder.optionTwo = (TextView) view.findViewById(R.id.option_two);
        viewHolder.optionThree = (TextView) view.findViewById(R.id.option_three);
        viewHolder.optionFour = (TextView) view.findViewById(R.id.option_four);
        viewHolder.optionFive = (TextView) view.findViewById(R.id.option_five);
        viewHolder.optionSix = (TextView) view.findViewById(R.id.option_six);
        viewHolder.optionSeven = (TextView) view.findViewById(R.id.option_seven);
        viewHolder.optionEight = (TextView) view.findViewById(R.id.option_eight);
        viewHolder.optionNine = (TextView) view.findViewById(R.id.option_nine);
        viewHolder.optionTen = (TextView) view.findViewById(R.id.option_ten);
        viewHolder.ratingLayout = (LinearLayout) view.findViewById(R.id.rating_layout);
        viewHolder.dividerLine = view.findViewById(R.id.dividerLine);
        viewHolder.optionMarkingLayout = (LinearLayout) view.findViewById(R.id.textType);
        viewHolder.rangeSeekBarLayout = (RelativeLayout) view.findViewById(R.id.rangeSeekBarLayout);
        viewHolder.rangeSeekBar = (RangeSeekBar) view.findViewById(R.id.rangeSeekBar);
        viewHolder.tvLeft = (TextView) view.findViewById(R.id.tvLeft);
        viewHolder.tvRight = (TextView) view.findViewById(R.id.tvRight);
        viewHolder.durationTv = (TextView) view.findViewById(R.id.durationTv);
        viewHolder.statusTv = (TextView) view.findViewById(R.id.statusTv);

        // Each option handler follows the same steps. It clears all highlights, stores option i as
        // the rating, notifies the listener, colours the button, toggles selectedMap, then
        // rebuilds the rows. Tapping the same option twice removes the map entry, so the button
        // comes back unhighlighted, yet the rating field still holds that option and the listener
        // is called a second time.
        viewHolder.optionOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectedObjectForRating ratingFromTag = (SelectedObjectForRating) view.getTag();
                setToNormal(viewHolder);
                // The button is visible only when options has an entry at this index, so get(0) is
                // reached only for a listed option.
                ratingFromTag.rating = options.get(0);
                onItemClickListener.addRatedRecipient(ratingFromTag);
                viewHolder.optionOne.setBackgroundColor(context.getResources().getColor(R.color.green_two));
                selectedMap(ratingFromTag);
                notifyDataSetChanged();
            }
        });
        // The tag carries the row object into the click handler.
        viewHolder.optionOne.setTag(rating);
        viewHolder.optionTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectedObjectForRating ratingFromTag = (SelectedObjectForRating) view.getTag();
                setToNormal(viewHolder);
                ratingFromTag.rating = options.get(1);
                onItemClickListener.addRatedRecipient(ratingFromTag);
                viewHolder.optionTwo.setBackgroundColor(context.getResources().getColor(R.color.green_one));
                selectedMap(ratingFromTag);
                notifyDataSetChanged();

            }
        });
        viewHolder.optionTwo.setTag(rating);
        viewHolder.optionThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectedObjectForRating ratingFromTag = (SelectedObjectForRating) view.getTag();
                setToNormal(viewHolder);
                ratingFromTag.rating = options.get(2);
                onItemClickListener.addRatedRecipient(ratingFromTag);
                viewHolder.optionThree.setBackgroundColor(context.getResources().getColor(R.color.action_bar_blue));
                selectedMap(ratingFromTag);
                notifyDataSetChanged();
            }
        });
        viewHolder.optionThree.setTag(rating);
        viewHolder.optionFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectedObjectForRating ratingFromTag = (SelectedObjectForRating) view.getTag();
                setToNormal(viewHolder);
                ratingFromTag.rating = options.get(3);
                onItemClickListener.addRatedRecipient(ratingFromTag);
                viewHolder.optionFour.setBackgroundColor(context.getResources().getColor(R.color.blue));
                selectedMap(ratingFromTag);
                notifyDataSetChanged();
            }
        });
        viewHolder.optionFour.setTag(rating);
        viewHolder.optionFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectedObjectForRating ratingFromTag = (SelectedObjectForRating) view.getTag();
                setToNormal(viewHolder);
                ratingFromTag.rating = options.get(4);
                onItemClickListener.addRatedRecipient(ratingFromTag);
                viewHolder.optionFive.setBackgroundColor(context.getResources().getColor(R.color.pink));
                selectedMap(ratingFromTag);
                notifyDataSetChanged();
            }
        });
        viewHolder.optionFive.setTag(rating);
        viewHolder.optionSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectedObjectForRating ratingFromTag = (SelectedObjectForRating) view.getTag();
                setToNormal(viewHolder);
                ratingFromTag.rating = options.get(5);
                onItemClickListener.addRatedRecipient(ratingFromTag);
                viewHolder.optionSix.setBackgroundColor(context.getResources().getColor(R.color.pink_child_dev));
                selectedMap(ratingFromTag);
                notifyDataSetChanged();
            }
        });
        viewHolder.optionSix.setTag(rating);
        viewHolder.optionSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectedObjectForRating ratingFromTag = (SelectedObjectForRating) view.getTag();
                setToNormal(viewHolder);
                ratingFromTag.rating = options.get(6);
                onItemClickListener.addRatedRecipient(ratingFromTag);
                viewHolder.optionSeven.setBackgroundColor(context.getResources().getColor(R.color.prev_color));
                selectedMap(ratingFromTag);
                notifyDataSetChanged();
            }
        });
        viewHolder.optionSeven.setTag(rating);
        viewHolder.optionEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectedObjectForRating ratingFromTag = (SelectedObjectForRating) view.getTag();
                setToNormal(viewHolder);
                ratingFromTag.rating = options.get(7);
                onItemClickListener.addRatedRecipient(ratingFromTag);
                viewHolder.optionEight.setBackgroundColor(context.getResources().getColor(R.color.orange));
                selectedMap(ratingFromTag);
                notifyDataSetChanged();
            }
        });
        viewHolder.optionEight.setTag(rating);
        viewHolder.optionNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectedObjectForRating ratingFromTag = (SelectedObjectForRating) view.getTag();
                setToNormal(viewHolder);
                ratingFromTag.rating = options.get(8);
                onItemClickListener.addRatedRecipient(ratingFromTag);
                // This handler updates selectedMap before colouring the button, unlike the others.
                // The result is the same, because notifyDataSetChanged redraws the row from
                // selectedMap.
                selectedMap(ratingFromTag);
                viewHolder.optionNine.setBackgroundColor(context.getResources().getColor(R.color.medical_red));
                notifyDataSetChanged();
            }
        });
        viewHolder.optionNine.setTag(rating);
        viewHolder.optionTen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectedObjectForRating ratingFromTag = (SelectedObjectForRating) view.getTag();
                setToNormal(viewHolder);
                ratingFromTag.rating = options.get(9);
                onItemClickListener.addRatedRecipient(ratingFromTag);
                viewHolder.optionTen.setBackgroundColor(context.getResources().getColor(R.color.notice_brown));
                selectedMap(ratingFromTag);
                notifyDataSetChanged();
            }
        });
        viewHolder.optionTen.setTag(rating);
        //Set range seekbar values
        viewHolder.rangeSeekBar.setRangeValues(0.10, 720);
        // Both thumbs start at the ends of the range, so getTime shows 08:00 AM and 08:00 PM: 0.10
        // truncates to 0 minutes and 720 gives 12 + 8 = 20, shown as 8 PM.
        viewHolder.rangeSeekBar.setSelectedMinValue(0.10);
        viewHolder.rangeSeekBar.setSelectedMaxValue(720);
        viewHolder.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                // Fires while the user drags as well, because setToNormal enables
                // notifyWhileDragging.
                viewHolder.tvLeft.setText(getTime((Double) bar.getSelectedMinValue()));
                viewHolder.tvRight.setText(getTime((Double) bar.getSelectedMaxValue()));
                viewHolder.durationTv.setText(getRatingTime((Double) bar.getSelectedMaxValue(), (Double) bar.getSelectedMinValue()));
                SelectedObjectForRating ratingFromTag = (SelectedObjectForRating) bar.getTag();
                // Stored as whole minutes, so 90.7 becomes 90.
                ratingFromTag.startDateTime = ((Double) bar.getSelectedMinValue()).intValue();
                ratingFromTag.endDateTime = ((Double) bar.getSelectedMaxValue()).intValue();
                // Both thumbs at the very ends means no span was chosen. The row stores the 1/1
                // marker and the duration label is hidden. selectedMap() then removes the child
                // for type 20. The check compares against the same literals given to
                // setRangeValues.
                if ((Double) bar.getSelectedMinValue() == 0.10 && (Double) bar.getSelectedMaxValue() == 720) {
                    viewHolder.durationTv.setVisibility(View.INVISIBLE);
                    ratingFromTag.startDateTime = 1;
                    ratingFromTag.endDateTime = 1;
                } else {
                    viewHolder.durationTv.setVisibility(View.VISIBLE);
                }

                // The listener is told about every change, including the 1/1 cleared state.
                onItemClickListener.addRatedRecipient(ratingFromTag);
                selectedMap(ratingFromTag);
            }
        });

        // The tag lets the seek bar listener find its row object.
        viewHolder.rangeSeekBar.setTag(rating);
        viewHolder.tvLeft.setTag(rating);
        viewHolder.tvRight.setTag(rating);
        viewHolder.durationTv.setTag(rating);

        view.setTag(viewHolder);

        //Reset views before applying the row state
        setToNormal(viewHolder);
        // The status label starts hidden and is shown only for children counted as absent.
        viewHolder.statusTv.setVisibility(View.GONE);

        //Show Name
        if (showKidName) {
            viewHolder.ChildName.setText(rating.SelectedKidObject.getName());
            //Show Status
            if (showAttendance) {
                // When attendance is shown and presentKids is null, every child's status label
                // becomes visible.
                if (presentKids == null || !presentKids.contains(rating.SelectedKidObject.getObjectId())) {
                    viewHolder.statusTv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Without names, the divider is hidden too and the rating area gets a white
            // background.
            viewHolder.ChildName.setVisibility(View.GONE);
            viewHolder.dividerLine.setVisibility(View.GONE);
            viewHolder.ratingLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        //Options
        if (diary.getType() == 20) {
            // Type 20 rows show only the seek bar; every other type shows only the option buttons.
            viewHolder.rangeSeekBarLayout.setVisibility(View.VISIBLE);
            viewHolder.optionMarkingLayout.setVisibility(View.GONE);
        } else {
            viewHolder.rangeSeekBarLayout.setVisibility(View.GONE);
            viewHolder.optionMarkingLayout.setVisibility(View.VISIBLE);
        }

        // Missing or null options are hidden. For buttons two, four, six, eight and ten, a gap is
        // INVISIBLE when the option count is exactly one less, so it keeps its space; in all other
        // cases it is GONE. With 3 options, buttons one to three show, button four is INVISIBLE
        // and buttons five to ten are GONE.
        int sizeOfOptions = options.size();
        if (options.size() >= 1 && options.get(0) != null) {
            viewHolder.optionOne.setText(options.get(0));
            viewHolder.optionOne.setVisibility(View.VISIBLE);
        } else {
            viewHolder.optionOne.setVisibility(View.GONE);
        }
        if (options.size() >= 2 && options.get(1) != null) {
            viewHolder.optionTwo.setText(options.get(1));
            viewHolder.optionTwo.setVisibility(View.VISIBLE);
        } else {
            if (sizeOfOptions == 1) {
                viewHolder.optionTwo.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.optionTwo.setVisibility(View.GONE);
            }

        }
        if (options.size() >= 3 && options.get(2) != null) {
            viewHolder.optionThree.setText(options.get(2));
            viewHolder.optionThree.setVisibility(View.VISIBLE);
        } else {
            viewHolder.optionThree.setVisibility(View.GONE);
        }
        if (options.size() >= 4 && options.get(3) != null) {
            viewHolder.optionFour.setText(options.get(3));
            viewHolder.optionFour.setVisibility(View.VISIBLE);
        } else {
            if (sizeOfOptions == 3) {
                viewHolder.optionFour.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.optionFour.setVisibility(View.GONE);
            }

        }
        if (options.size() >= 5 && options.get(4) != null) {
            viewHolder.optionFive.setText(options.get(4));
            viewHolder.optionFive.setVisibility(View.VISIBLE);
        } else {
            viewHolder.optionFive.setVisibility(View.GONE);
        }
        if (options.size() >= 6 && options.get(5) != null) {
            viewHolder.optionSix.setText(options.get(5));
            viewHolder.optionSix.setVisibility(View.VISIBLE);
        } else {
            if (sizeOfOptions == 5) {
                viewHolder.optionSix.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.optionSix.setVisibility(View.GONE);
            }

        }
        if (options.size() >= 7 && options.get(6) != null) {
            viewHolder.optionSeven.setText(options.get(6));
            viewHolder.optionSeven.setVisibility(View.VISIBLE);
        } else {
            viewHolder.optionSeven.setVisibility(View.GONE);
        }
        if (options.size() >= 8 && options.get(7) != null) {
            viewHolder.optionEight.setText(options.get(7));
            viewHolder.optionEight.setVisibility(View.VISIBLE);
        } else {
            if (sizeOfOptions == 7) {
                viewHolder.optionEight.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.optionEight.setVisibility(View.GONE);
            }

        }
        if (options.size() >= 9 && options.get(8) != null) {
            viewHolder.optionNine.setText(options.get(8));
            viewHolder.optionNine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.optionNine.setVisibility(View.GONE);
        }
        if (options.size() >= 10 && options.get(9) != null) {
            viewHolder.optionTen.setText(options.get(9));
            viewHolder.optionTen.setVisibility(View.VISIBLE);
        } else {
            if (sizeOfOptions == 9) {
                viewHolder.optionTen.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.optionTen.setVisibility(View.GONE);
            }
        }

        // With no selection yet, the views only get their row tags again. Otherwise the row is
        // highlighted when selectedMap has an entry for this child, using the rating stored on the
        // row object.
        if (selectedMap == null) {
            viewHolder.optionOne.setTag(rating);
            viewHolder.optionTwo.setTag(rating);
            viewHolder.optionThree.setTag(rating);
            viewHolder.optionFour.setTag(rating);
            viewHolder.optionFive.setTag(rating);
            viewHolder.optionSix.setTag(rating);
            viewHolder.optionSeven.setTag(rating);
            viewHolder.optionEight.setTag(rating);
            viewHolder.optionNine.setTag(rating);
            viewHolder.optionTen.setTag(rating);
            viewHolder.rangeSeekBar.setTag(rating);
            viewHolder.tvLeft.setTag(rating);
            viewHolder.tvRight.setTag(rating);

        } else if (selectedMap.get(rating.kidObjectId) != null) {

            setColorForSelectedOption(viewHolder, rating);
        }

        return view;
    }

    /**
     * Highlights the first option whose label matches the row's rating, ignoring case, with that
     * option's colour and white text. It then moves the labels and seek bar thumbs to the stored
     * start and end minutes.
     */
    private void setColorForSelectedOption(ViewHolder viewHolder, SelectedObjectForRating rating) {
        if (options.size() >= 1 && options.get(0) != null && rating.rating.equalsIgnoreCase(options.get(0))) {
            viewHolder.optionOne.setBackgroundColor(context.getResources().getColor(R.color.green_two));
            viewHolder.optionOne.setTextColor(context.getResources().getColor(R.color.white));
        } else if (options.size() >= 2 && options.get(1) != null && rating.rating.equalsIgnoreCase(options.get(1))) {
            viewHolder.optionTwo.setBackgroundColor(context.getResources().getColor(R.color.green_one));
            viewHolder.optionTwo.setTextColor(context.getResources().getColor(R.color.white));
        } else if (options.size() >= 3 && options.get(2) != null && rating.rating.equalsIgnoreCase(options.get(2))) {
            viewHolder.optionThree.setBackgroundColor(context.getResources().getColor(R.color.action_bar_blue));
            viewHolder.optionThree.setTextColor(context.getResources().getColor(R.color.white));
        } else if (options.size() >= 4 && options.get(3) != null && rating.rating.equalsIgnoreCase(options.get(3))) {
            viewHolder.optionFour.setBackgroundColor(context.getResources().getColor(R.color.blue));
            viewHolder.optionFour.setTextColor(context.getResources().getColor(R.color.white));
        } else if (options.size() >= 5 && options.get(4) != null && rating.rating.equalsIgnoreCase(options.get(4))) {
            viewHolder.optionFive.setBackgroundColor(context.getResources().getColor(R.color.pink));
            viewHolder.optionFive.setTextColor(context.getResources().getColor(R.color.white));
        } else if (options.size() >= 6 && options.get(5) != null && rating.rating.equalsIgnoreCase(options.get(5))) {
            viewHolder.optionSix.setBackgroundColor(context.getResources().getColor(R.color.pink_child_dev));
            viewHolder.optionSix.setTextColor(context.getResources().getColor(R.color.white));
        } else if (options.size() >= 7 && options.get(6) != null && rating.rating.equalsIgnoreCase(options.get(6))) {
            viewHolder.optionSeven.setBackgroundColor(context.getResources().getColor(R.color.prev_color));
            viewHolder.optionSeven.setTextColor(context.getResources().getColor(R.color.white));
        } else if (options.size() >= 8 && options.get(7) != null && rating.rating.equalsIgnoreCase(options.get(7))) {
            viewHolder.optionEight.setBackgroundColor(context.getResources().getColor(R.color.orange));
            viewHolder.optionEight.setTextColor(context.getResources().getColor(R.color.white));
        } else if (options.size() >= 9 && options.get(8) != null && rating.rating.equalsIgnoreCase(options.get(8))) {
            viewHolder.optionNine.setBackgroundColor(context.getResources().getColor(R.color.medical_red));
            viewHolder.optionNine.setTextColor(context.getResources().getColor(R.color.white));
        } else if (options.size() >= 10 && options.get(9) != null && rating.rating.equalsIgnoreCase(options.get(9))) {
            viewHolder.optionTen.setBackgroundColor(context.getResources().getColor(R.color.notice_brown));
            viewHolder.optionTen.setTextColor(context.getResources().getColor(R.color.white));
        }

        // Any exception while applying the stored times is printed and the row keeps the defaults
        // set by setToNormal.
        try {
            viewHolder.tvLeft.setText(getTime(rating.startDateTime));
            viewHolder.tvRight.setText(getTime(rating.endDateTime));
            viewHolder.rangeSeekBar.setSelectedMinValue(rating.startDateTime);
            viewHolder.rangeSeekBar.setSelectedMaxValue(rating.endDateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a row back to its unselected look. It sets the default background on all ten options,
     * resets the time labels and thumbs to the full 8 AM to 8 PM span, and turns on
     * notifyWhileDragging. Text colours are not touched here.
     */
    private void setToNormal(ViewHolder viewHolder) {
        viewHolder.optionOne.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.optionTwo.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.optionThree.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.optionFour.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.optionFive.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.optionSix.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.optionSeven.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.optionEight.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.optionNine.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.optionTen.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.tvLeft.setText("8:00 AM");
        viewHolder.tvRight.setText("8:00 PM");
        viewHolder.rangeSeekBar.setRangeValues(0.10, 720);
        viewHolder.rangeSeekBar.setSelectedMinValue(0.10);
        viewHolder.rangeSeekBar.setSelectedMaxValue(720);
        viewHolder.rangeSeekBar.setTextAboveThumbsColor(context.getResources().getColor(R.color.rating_screen_background));
        viewHolder.rangeSeekBar.setNotifyWhileDragging(true);

    }

    /**
     * Records or clears a child's selection. For type 20 the latest object is always stored, then
     * removed if it carries the 1/1 no-span marker. For other types the map toggles: the same
     * rating as stored removes the entry, a different rating replaces it, and no entry adds it.
     * Example: pick "Good" to add it, pick "Good" again to remove it, or pick "Fair" instead to
     * replace "Good".
     */
    private void selectedMap(SelectedObjectForRating rating) {
        if (selectedMap == null) {
            selectedMap = new HashMap<String, SelectedObjectForRating>();
        }

        if (diary.getType() == 20) {
            if (selectedMap.get(rating.kidObjectId) != null) {
                selectedMap.put(rating.kidObjectId, rating);
            } else {
                selectedMap.put(rating.kidObjectId, rating);
            }
            if (rating.startDateTime == 1 && rating.endDateTime == 1) {
                selectedMap.remove(rating.kidObjectId);
            }
        } else if (selectedMap.get(rating.kidObjectId) != null) {
            if (selectedMap.get(rating.kidObjectId).rating.equals(rating.rating)) {
                selectedMap.remove(rating.kidObjectId);
            } else {
                selectedMap.remove(rating.kidObjectId);
                selectedMap.put(rating.kidObjectId, rating);
            }

        } else {
            selectedMap.put(rating.kidObjectId, rating);
        }

    }

    /**
     * Turns minutes after 8:00 AM into 12-hour text, truncating any fraction. 270 gives hours 4 +
     * 8 = 12 and 30 minutes, so "12:30 PM". 300 gives 13, which becomes 1, so "01:00 PM". Hours
     * below 12 stay AM.
     */
    private String getTime(Double selectedTime) {
        String timeType = " AM";
        int hours = (selectedTime.intValue() / 60) + 8;
        int minutes = selectedTime.intValue() % 60;
        if (hours >= 12) {
            if (hours > 12) {
                hours -= 12;
            }
            timeType = " PM";
        }
        String formattedTime = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + timeType;
        return formattedTime;
    }

    /**
     * Same conversion for whole minutes, used when a stored start or end value is shown again.
     */
    private String getTime(int selectedTime) {
        String timeType = " AM";
        int hours = (selectedTime / 60) + 8;
        int minutes = selectedTime % 60;
        if (hours >= 12) {
            if (hours > 12) {
                hours -= 12;
            }
            timeType = " PM";
        }
        String formattedTime = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + timeType;
        return formattedTime;
    }

    /**
     * Formats the span between the thumbs. With a max of 90.0 and a min of 0.10, the difference
     * 89.9 truncates to 89 minutes, giving "01 hrs:29mins".
     */
    public String getRatingTime(Double maxEndDateTime, Double minStartDateTime) {

        Double total = maxEndDateTime - minStartDateTime;
        int hours = total.intValue() / 60;
        int minutes = total.intValue() % 60;
        String formattedTime = String.format("%02d", hours) + " hrs:" + String.format("%02d", minutes) + "mins";
        return formattedTime;
    }

    /**
     * Holds one row's views, looked up once in getView and shared with that row's click handlers
     * and the helper methods.
     */
    static class ViewHolder {
        private TextView durationTv;
        private TextView ChildName;
        private TextView optionOne;
        private TextView optionTwo;
        private TextView optionThree;
        private TextView optionFour;
        private TextView optionFive;
        private TextView optionSix;
        private TextView optionSeven;
        private TextView optionEight;
        private TextView optionNine;
        private TextView optionTen;
        private LinearLayout ratingLayout;
        private TextView statusTv;
        private View dividerLine;
        private LinearLayout optionMarkingLayout;
        private RelativeLayout rangeSeekBarLayout;
        private RangeSeekBar rangeSeekBar;
        private TextView tvLeft;
        private TextView tvRight;
    }

}
