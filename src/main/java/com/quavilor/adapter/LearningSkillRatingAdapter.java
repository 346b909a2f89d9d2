/*
 * Binds one list row per child for rating a single learning measure, and the measure's scale type
 * picks which control group each row shows: word levels, numeric levels, up to ten custom options,
 * a time range slider, or toggleable tags. Each row's views are cached in a ViewHolder whose
 * listeners are wired once and act on whichever SelectedObjectForRating the holder is bound to at
 * that moment. A choice writes the rating into that object, passes it to the
 * RatingInterfaceForLearning listener, stores it in a map keyed by kidObjectId and calls
 * notifyDataSetChanged. On rebind, getView clears every highlight with setToNormal and, when the
 * map holds the child, paints the choice back with setColorForSelectedOption.
 * setOnItemClickListener must be called before the first user interaction, because every handler
 * calls the listener without a null check.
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
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.childDevelopment.JuniorLearningSkillRatingActivity;
import com.quavilor.model.LearningMeasures;
import com.quavilor.model.LearningScaleValues;
import com.quavilor.model.RatingInterfaceForLearning;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Keeps no rating state apart from selectedMapLocal; ratings are written straight into the
 * SelectedObjectForRating instances from the caller's list, so the caller sees each change through
 * the list it passed in.
 */
public class LearningSkillRatingAdapter extends BaseAdapter {
    /**
     * Used only in getView to inflate R.layout.activity_skill_item_numeric; every row comes from
     * that one layout whatever the scale type, and only the visibility of its groups differs.
     */
    LayoutInflater layoutInflater;
    /**
     * Resolves every color resource on each highlight and reset, and getView and the handlers use
     * it for as long as rows are shown.
     */
    Context context;
    //contains the list of Kids and the Rating object associated with them
    private List<SelectedObjectForRating> childrenRatingList;
    /**
     * Ratings made so far, keyed by kidObjectId. When the caller passes a map, this is the
     * caller's own instance, so selectedMap writes land there. When it is null, selectedMap
     * creates a private one on the first rating. From then on, getView restores highlights for
     * mapped children instead of re-tagging the views.
     */
    private HashMap<String, SelectedObjectForRating> selectedMapLocal;
    /**
     * Its getLearningMeasureScaleType value chooses the row controls: 3 for text words, 1 or 2 for
     * numeric, 0 for custom options, 4 for the time range, 5 for tags. Any other value, or a null
     * measure, shows only the child's name.
     */
    private LearningMeasures learningMeasures;
    /**
     * Holds the option labels and numeric values for the custom scale and the tag texts for the
     * tag scale; index i feeds option i+1. The first constructor leaves it null.
     */
    private List<LearningScaleValues> learningScaleValues;
    /**
     * Receives every rated object, or null when the write-permission check fails. Calls to it are
     * not null-checked, so it has to be set before any row is tapped.
     */
    private RatingInterfaceForLearning onItemClickListener;
    //Updating the Evolving standard proficient and advanced states
    private void migration(){
        if (learningMeasures != null) {
            // Types 1 and 2 are the ones getView shows with numericTypeLayout. Word ratings under
            // any other type are left untouched.
            if(learningMeasures.getLearningMeasureScaleType()==1 || learningMeasures.getLearningMeasureScaleType()==2) {
                // For example, a kid whose mapped rating is "Proficient" ends with rating "3", and
                // on the next bind ratingThree is the highlighted button.
                for(SelectedObjectForRating ratingItem:childrenRatingList){
                    String kidObjectId = ratingItem.kidObjectId;
                    // With no map passed in, nothing is migrated.
                    if (selectedMapLocal != null) {
                        SelectedObjectForRating selectedObject = selectedMapLocal.get(kidObjectId);
                        if(selectedObject!=null) {
                            // rating must be non-null for every mapped child, since
                            // equalsIgnoreCase is called on it directly.
                            String rating = selectedObject.rating;
                            if (rating.equalsIgnoreCase("evolving")){
                                // The map's object is changed in place, so if it is the same
                                // instance as the list item, the list item's rating changes too.
                                selectedMapLocal.get(kidObjectId).rating = "1";
                            }
                            else if(rating.equalsIgnoreCase("standard")){
                                selectedMapLocal.get(kidObjectId).rating = "2";
                            }
                            else if(rating.equalsIgnoreCase("proficient")){
                                selectedMapLocal.get(kidObjectId).rating = "3";
                            }
                            else if(rating.equalsIgnoreCase("advanced")){
                                selectedMapLocal.get(kidObjectId).rating = "4";
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Assigns every field migration reads (the list, the measure and the map) before calling it.
     * learningScaleValues stays null, so with this constructor the custom options have no labels
     * and the tag view stays empty.
     */
    public LearningSkillRatingAdapter(Context context,LayoutInflater layoutInflater, List<SelectedObjectForRating> childrenRatingList,LearningMeasures learningMeasures,HashMap<String,SelectedObjectForRating> selectedMap) {
        this.layoutInflater = layoutInflater;
        this.childrenRatingList = childrenRatingList;
        this.learningMeasures = learningMeasures;
        this.context = context;
        this.selectedMapLocal = selectedMap;
        // childrenRatingList must be non-null here when the scale type is 1 or 2, because
        // migration iterates it.
        this.migration();
    }

    /**
     * Wires the same fields as the other constructor plus the scale values, but does not run
     * migration, so word ratings already in the map keep their word form.
     */
    public LearningSkillRatingAdapter(Context context,LayoutInflater layoutInflater, List<SelectedObjectForRating> childrenRatingList,LearningMeasures learningMeasures,HashMap<String,SelectedObjectForRating> selectedMap, List<LearningScaleValues> learningScaleValues) {
        this.layoutInflater = layoutInflater;
        this.childrenRatingList = childrenRatingList;
        this.learningMeasures = learningMeasures;
        this.context = context;
        this.selectedMapLocal = selectedMap;
        this.learningScaleValues = learningScaleValues;
    }

    /**
     * Accepts only JuniorLearningSkillRatingActivity and stores it as the
     * RatingInterfaceForLearning that every handler reports to; call it before the list can
     * receive taps.
     */
    public void setOnItemClickListener(JuniorLearningSkillRatingActivity clickListener) {
        onItemClickListener = clickListener;
    }

    @Override
    public int getCount() {
        // The list is read live on each call, so items added to or removed from it show up after
        // notifyDataSetChanged.
        return this.childrenRatingList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the row's object. Callers
        // that need the SelectedObjectForRating must index childrenRatingList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    /**
     * Binds a row in two stages. On first use it inflates the layout, builds a ViewHolder and
     * wires every listener once. On every call it rebinds the holder to this row's item, shows the
     * group for the scale type, clears highlights, and restores the saved choice or the tags.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When position is not below the list size, convertView is returned untouched, and that
        // can be null.
        if (this.childrenRatingList.size() > position) {
            final SelectedObjectForRating ratingItem = this.childrenRatingList.get(position);
            // Listeners are attached only inside this block, so recycled rows keep the ones they
            // got at inflation. That is why every handler reads viewHolder.selectedObjectForRating
            // at event time instead of capturing ratingItem.
            if (convertView == null) {
                // attachToRoot is false, so the row gets layout params from parent without being
                // added to it; the list itself adds the returned view.
                convertView = layoutInflater.inflate(R.layout.activity_skill_item_numeric, parent, false);
                // Declared final so the anonymous listeners below can reference it; it is the same
                // holder later fetched back from the row's tag.
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.ChildName = (TextView) convertView.findViewById(R.id.childName);
                viewHolder.evolving = (TextView) convertView.findViewById(R.id.evolving);
                viewHolder.standard = (TextView) convertView.findViewById(R.id.standard);
                viewHolder.proficient = (TextView) convertView.findViewById(R.id.proficient);
                viewHolder.advanced = (TextView) convertView.findViewById(R.id.advanced);
                viewHolder.absent = (TextView) convertView.findViewById(R.id.absent);
                viewHolder.ratingNeg = (TextView) convertView.findViewById(R.id.rating_neg);
                viewHolder.ratingZero = (TextView) convertView.findViewById(R.id.rating_zero);
                viewHolder.ratingOne = (TextView) convertView.findViewById(R.id.rating_one);
                viewHolder.ratingTwo = (TextView) convertView.findViewById(R.id.rating_two);
                viewHolder.ratingThree = (TextView) convertView.findViewById(R.id.rating_three);
                viewHolder.ratingFour = (TextView) convertView.findViewById(R.id.rating_four);
                viewHolder.ratingFive = (TextView) convertView.findViewById(R.id.rating_five);
                viewHolder.ratingSix = (TextView) convertView.findViewById(R.id.rating_six);
                viewHolder.textTypeLayout = (LinearLayout) convertView.findViewById(R.id.textType);
                viewHolder.numericTypeLayout = (LinearLayout) convertView.findViewById(R.id.numericType);
               //for custom text addition

                viewHolder.optionOne = (TextView) convertView.findViewById(R.id.option_one);
                viewHolder.optionTwo = (TextView) convertView.findViewById(R.id.option_two);
                viewHolder.optionThree = (TextView) convertView.findViewById(R.id.option_three);
                viewHolder.optionFour = (TextView) convertView.findViewById(R.id.option_four);
                viewHolder.optionFive = (TextView) convertView.findViewById(R.id.option_five);
                viewHolder.optionSix = (TextView) convertView.findViewById(R.id.option_six);
                viewHolder.optionSeven = (TextView) convertView.findViewById(R.id.option_seven);
                viewHolder.optionEight = (TextView) convertView.findViewById(R.id.option_eight);
                viewHolder.optionNine = (TextView) convertView.findViewById(R.id.option_nine);
                viewHolder.optionTen = (TextView) convertView.findViewById(R.id.option_ten);
                viewHolder.customTypeLayout = (LinearLayout) convertView.findViewById(R.id.customType);

                viewHolder.rangeSeekBarLayout = (RelativeLayout) convertView.findViewById(R.id.rangeSeekBarLayout);
                viewHolder.rangeSeekBar = (RangeSeekBar) convertView.findViewById(R.id.rangeSeekBar);
                viewHolder.tvLeft = (TextView) convertView.findViewById(R.id.tvLeft);
                viewHolder.tvRight = (TextView) convertView.findViewById(R.id.tvRight);
                viewHolder.tagView = (TagView) convertView.findViewById(R.id.tag_view);

                // Each word-level handler runs the same steps: check permission, clear all
                // highlights, write the word and its numeric value (1 to 4), paint this view black
                // with white text, report the item, store it in the map, then rebind.
                viewHolder.evolving.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the check fails, neither the item nor the map changes, and the
                        // listener is handed null.
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = "evolving";
                            itemSelected.ratingNumericValue = 1;
                            viewHolder.evolving.setBackgroundColor(context.getResources().getColor(R.color.black));
                            viewHolder.evolving.setTextColor(context.getResources().getColor(R.color.white));
                            // The listener receives the same object that sits in
                            // childrenRatingList, not a copy, so later edits on this row keep
                            // changing what it was given.
                            onItemClickListener.addRatedRecipient(itemSelected);
                            selectedMap(itemSelected);
                            // The rebind runs setToNormal and then setColorForSelectedOption for
                            // this child, which is now in the map, so the black set just above is
                            // replaced by that method's own color for the word.
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                // The tag points at the item bound when the row was first inflated. It is
                // refreshed on rebind only while selectedMapLocal is null, and the handlers read
                // the holder, not this tag.
                viewHolder.evolving.setTag(ratingItem);
                viewHolder.standard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)) {
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = "standard";
                            itemSelected.ratingNumericValue = 2;
                            viewHolder.standard.setBackgroundColor(context.getResources().getColor(R.color.black));
                            viewHolder.standard.setTextColor(context.getResources().getColor(R.color.white));
                            onItemClickListener.addRatedRecipient(itemSelected);
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.standard.setTag(ratingItem);
                viewHolder.proficient.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)) {
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = "proficient";
                            itemSelected.ratingNumericValue = 3;
                            viewHolder.proficient.setBackgroundColor(context.getResources().getColor(R.color.black));
                            viewHolder.proficient.setTextColor(context.getResources().getColor(R.color.white));
                            onItemClickListener.addRatedRecipient(itemSelected);
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }

                    }
                });
                viewHolder.proficient.setTag(ratingItem);
                viewHolder.advanced.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = "advanced";
                            itemSelected.ratingNumericValue = 4;
                            viewHolder.advanced.setBackgroundColor(context.getResources().getColor(R.color.black));
                            viewHolder.advanced.setTextColor(context.getResources().getColor(R.color.white));
                            onItemClickListener.addRatedRecipient(itemSelected);
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.advanced.setTag(ratingItem);
                // absent sets only the rating text; ratingNumericValue keeps whatever an earlier
                // choice on this item gave it.
                viewHolder.absent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = "absent";
                            viewHolder.absent.setBackgroundColor(context.getResources().getColor(R.color.black));
                            viewHolder.absent.setTextColor(context.getResources().getColor(R.color.white));
                            onItemClickListener.addRatedRecipient(itemSelected);
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.absent.setTag(ratingItem);
                // The numeric handlers store the same value as text and as number, from -1 to 6.
                // setColorForSelectedOption later matches on the text, so the rating "-1" is what
                // lights ratingNeg again on rebind.
                viewHolder.ratingNeg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = "-1";
                            itemSelected.ratingNumericValue = -1;
                            viewHolder.ratingNeg.setBackgroundColor(context.getResources().getColor(R.color.black));
                            viewHolder.ratingNeg.setTextColor(context.getResources().getColor(R.color.white));
                            onItemClickListener.addRatedRecipient(itemSelected);
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.ratingNeg.setTag(ratingItem);
                viewHolder.ratingZero.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)) {
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = "0";
                            itemSelected.ratingNumericValue = 0;
                            // ratingZero through ratingSix change only their background, not their
                            // text color, unlike ratingNeg and the word levels.
                            viewHolder.ratingZero.setBackgroundColor(context.getResources().getColor(R.color.pink_child_dev));
                            onItemClickListener.addRatedRecipient(itemSelected);
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.ratingZero.setTag(ratingItem);
                viewHolder.ratingOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = "1";
                            itemSelected.ratingNumericValue = 1;
                            viewHolder.ratingOne.setBackgroundColor(context.getResources().getColor(R.color.pink));
                            onItemClickListener.addRatedRecipient(itemSelected);
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.ratingOne.setTag(ratingItem);
                viewHolder.ratingTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)) {
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = "2";
                            itemSelected.ratingNumericValue = 2;
                            viewHolder.ratingTwo.setBackgroundColor(context.getResources().getColor(R.color.blue));
                            onItemClickListener.addRatedRecipient(itemSelected);
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.ratingTwo.setTag(ratingItem);
                viewHolder.ratingThree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = "3";
                            itemSelected.ratingNumericValue = 3;
                            viewHolder.ratingThree.setBackgroundColor(context.getResources().getColor(R.color.action_bar_blue));
                            onItemClickListener.addRatedRecipient(itemSelected);
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.ratingThree.setTag(ratingItem);
                viewHolder.ratingFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = "4";
                            itemSelected.ratingNumericValue = 4;
                            viewHolder.ratingFour.setBackgroundColor(context.getResources().getColor(R.color.green_one));
                            onItemClickListener.addRatedRecipient(itemSelected);
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.ratingFour.setTag(ratingItem);
                viewHolder.ratingFive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = "5";
                            itemSelected.ratingNumericValue = 5;
                            viewHolder.ratingFive.setBackgroundColor(context.getResources().getColor(R.color.green_two));
                            onItemClickListener.addRatedRecipient(itemSelected);
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.ratingFive.setTag(ratingItem);
                viewHolder.ratingSix.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = "6";
                            itemSelected.ratingNumericValue = 6;
                            viewHolder.ratingSix.setBackgroundColor(context.getResources().getColor(R.color.payment_green));
                            onItemClickListener.addRatedRecipient(itemSelected);
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.ratingSix.setTag(ratingItem);
                // Option N takes its label and number from learningScaleValues.get(N-1). getView
                // makes an option visible only when that index exists and is non-null, and an
                // INVISIBLE or GONE option receives no taps.
                viewHolder.optionOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            // The stored rating is the scale value's label, so after a rebind
                            // setColorForSelectedOption finds this option again by comparing
                            // labels, ignoring case.
                            itemSelected.rating = learningScaleValues.get(0).getLearningScaleValue();
                            itemSelected.ratingNumericValue = learningScaleValues.get(0).getLearningScaleNumericValue();
                            onItemClickListener.addRatedRecipient(itemSelected);
                            viewHolder.optionOne.setBackgroundColor(context.getResources().getColor(R.color.green_two));
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.optionOne.setTag(ratingItem);

                viewHolder.optionTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = learningScaleValues.get(1).getLearningScaleValue() ;
                            itemSelected.ratingNumericValue = learningScaleValues.get(1).getLearningScaleNumericValue();
                            onItemClickListener.addRatedRecipient(itemSelected);
                            viewHolder.optionTwo.setBackgroundColor(context.getResources().getColor(R.color.green_one));
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.optionTwo.setTag(ratingItem);

                viewHolder.optionThree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = learningScaleValues.get(2).getLearningScaleValue();
                            itemSelected.ratingNumericValue = learningScaleValues.get(2).getLearningScaleNumericValue();
                            onItemClickListener.addRatedRecipient(itemSelected);
                            viewHolder.optionThree.setBackgroundColor(context.getResources().getColor(R.color.action_bar_blue));
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.optionThree.setTag(ratingItem);

                viewHolder.optionFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = learningScaleValues.get(3).getLearningScaleValue();
                            itemSelected.ratingNumericValue = learningScaleValues.get(3).getLearningScaleNumericValue();
                            onItemClickListener.addRatedRecipient(itemSelected);
                            viewHolder.optionFour.setBackgroundColor(context.getResources().getColor(R.color.blue));
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.optionFour.setTag(ratingItem);
                viewHolder.optionFive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = learningScaleValues.get(4).getLearningScaleValue();
                            itemSelected.ratingNumericValue = learningScaleValues.get(4).getLearningScaleNumericValue();
                            onItemClickListener.addRatedRecipient(itemSelected);
                            viewHolder.optionFive.setBackgroundColor(context.getResources().getColor(R.color.pink));
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }

                    }
                });
                viewHolder.optionFive.setTag(ratingItem);
                viewHolder.optionSix.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = learningScaleValues.get(5).getLearningScaleValue();
                            itemSelected.ratingNumericValue = learningScaleValues.get(5).getLearningScaleNumericValue();
                            onItemClickListener.addRatedRecipient(itemSelected);
                            viewHolder.optionSix.setBackgroundColor(context.getResources().getColor(R.color.pink_child_dev));
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.optionSix.setTag(ratingItem);
                viewHolder.optionSeven.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = learningScaleValues.get(6).getLearningScaleValue() ;
                            itemSelected.ratingNumericValue = learningScaleValues.get(6).getLearningScaleNumericValue();
                            onItemClickListener.addRatedRecipient(itemSelected);
                            viewHolder.optionSeven.setBackgroundColor(context.getResources().getColor(R.color.prev_color));
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.optionSeven.setTag(ratingItem);
                viewHolder.optionEight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = learningScaleValues.get(7).getLearningScaleValue() ;
                            itemSelected.ratingNumericValue = learningScaleValues.get(7).getLearningScaleNumericValue();
                            onItemClickListener.addRatedRecipient(itemSelected);
                            viewHolder.optionEight.setBackgroundColor(context.getResources().getColor(R.color.orange));
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.optionEight.setTag(ratingItem);
                viewHolder.optionNine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = learningScaleValues.get(8).getLearningScaleValue() ;
                            itemSelected.ratingNumericValue = learningScaleValues.get(8).getLearningScaleNumericValue();
                            onItemClickListener.addRatedRecipient(itemSelected);
                            // The map is updated before the background is painted here. Neither
                            // step reads the other's result, and the rebind from
                            // notifyDataSetChanged still comes last.
                            selectedMap(itemSelected);
                            viewHolder.optionNine.setBackgroundColor(context.getResources().getColor(R.color.medical_red));
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.optionNine.setTag(ratingItem);
                viewHolder.optionTen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            setToNormal(viewHolder);
                            itemSelected.rating = learningScaleValues.get(9).getLearningScaleValue() ;
                            itemSelected.ratingNumericValue = learningScaleValues.get(9).getLearningScaleNumericValue();
                            onItemClickListener.addRatedRecipient(itemSelected);
                            viewHolder.optionTen.setBackgroundColor(context.getResources().getColor(R.color.notice_brown));
                            selectedMap(itemSelected);
                            notifyDataSetChanged();
                        }
                        else{
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.optionTen.setTag(ratingItem);

                // The slider counts minutes after 08:00, from 0.1 to 480, so its labels run from
                // 08:00 to 16:00. getTime truncates the 0.1 lower bound to 0.
                viewHolder.rangeSeekBar.setRangeValues(0.1, 480);
                viewHolder.rangeSeekBar.setSelectedMinValue(0.1);
                viewHolder.rangeSeekBar.setSelectedMaxValue(480);

                // setToNormal calls setNotifyWhileDragging(true), so this may run many times
                // during one drag. Each run updates both labels, writes the item's start and end,
                // reports it and stores it in the map, without rebinding rows.
                viewHolder.rangeSeekBar.setOnRangeSeekBarChangeListener(
                        new RangeSeekBar.OnRangeSeekBarChangeListener() {
                            @Override
                            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                                if(JuniorBaseActivity.checkForWritePermission(0)){
                                    viewHolder.tvLeft.setText(getTime((Double)bar.getSelectedMinValue()));
                                    viewHolder.tvRight.setText(getTime((Double)bar.getSelectedMaxValue()));
                                    SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                                    // Thumb values are stored truncated to whole minutes after
                                    // 08:00. For example, a thumb at 150.7 stores 150, which
                                    // getTime shows as 10:30.
                                    itemSelected.startDateTime = ((Double)bar.getSelectedMinValue()).intValue();
                                    itemSelected.endDateTime = ((Double)bar.getSelectedMaxValue()).intValue();
                                    onItemClickListener.addRatedRecipient(itemSelected);
                                    selectedMap(itemSelected);
                                }
                                else{
                                    onItemClickListener.addRatedRecipient(null);
                                }
                            }
                        }
                );

               // Toggles the tapped tag's text in ratedMeasures, creating the list on first use,
               // then redraws this row's tags, reports the item and stores it. No rebind is
               // requested, because addTags already redraws the row.
               viewHolder.tagView.setOnTagClickListener(new OnTagClickListener() {
                    @Override
                    public void onTagClick(Tag tag, int position) {
                        if(tag!=null && JuniorBaseActivity.checkForWritePermission(0)){
                            SelectedObjectForRating itemSelected = viewHolder.selectedObjectForRating;
                            if(itemSelected.ratedMeasures==null){
                                itemSelected.ratedMeasures = new ArrayList<>();
                            }
                            // contains and remove(Object) use String.equals, so the check is
                            // case-sensitive, like the selection test in addTags. remove takes out
                            // only the first equal entry.
                            if(itemSelected.ratedMeasures.contains(tag.text)){
                                itemSelected.ratedMeasures.remove(tag.text);
                            }
                            else {
                                itemSelected.ratedMeasures.add(tag.text);
                            }
                                addTags(viewHolder, learningScaleValues, itemSelected.ratedMeasures);
                                onItemClickListener.addRatedRecipient(itemSelected);
                                selectedMap(itemSelected);
                        }
                        else if(tag!=null){
                            onItemClickListener.addRatedRecipient(null);
                        }
                    }
                });
                viewHolder.rangeSeekBar.setTag(ratingItem);
                viewHolder.tvLeft.setTag(ratingItem);
                viewHolder.tvRight.setTag(ratingItem);
                // The holder is kept as the row view's tag, which is how a recycled convertView
                // gets it back just below.
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // Reassigning this field is what points the once-wired listeners at the current row's
            // item.
            viewHolder.selectedObjectForRating = ratingItem;
            // SelectedKidObject must be non-null for every item in the list.
            viewHolder.ChildName.setText(ratingItem.SelectedKidObject.getName());
            // All five groups are hidden first so a recycled row never keeps the group of its
            // previous item; the chain below then shows at most one.
            viewHolder.customTypeLayout.setVisibility(View.GONE);
            viewHolder.rangeSeekBarLayout.setVisibility(View.GONE);
            viewHolder.textTypeLayout.setVisibility(View.GONE);
            viewHolder.numericTypeLayout.setVisibility(View.GONE);
            viewHolder.tagView.setVisibility(View.GONE);
            // A custom scale (type 0) shows its options only when learningScaleValues has at least
            // one entry. With none, it falls to the final branch and the row shows just the name.
            if((learningMeasures!=null)&&(learningMeasures.getLearningMeasureScaleType() == 3)){
                //This is a text type
                viewHolder.textTypeLayout.setVisibility(View.VISIBLE);
            }
            else if((learningMeasures!=null)&&((learningMeasures.getLearningMeasureScaleType() == 1)||(learningMeasures.getLearningMeasureScaleType() == 2))){
                //This is a numeric type
                viewHolder.numericTypeLayout.setVisibility(View.VISIBLE);
            }
            else if((learningMeasures!=null)&&((learningMeasures.getLearningMeasureScaleType() == 0))&&(learningScaleValues!=null&&(learningScaleValues.size()>0))){
                //This is a custom scale type
                viewHolder.customTypeLayout.setVisibility(View.VISIBLE);
            }
            else if((learningMeasures!=null)&&((learningMeasures.getLearningMeasureScaleType() == 4))){
                //This is a time range type
                viewHolder.rangeSeekBarLayout.setVisibility(View.VISIBLE);
            }
            else if((learningMeasures!=null)&&((learningMeasures.getLearningMeasureScaleType() == 5))){
                //This is a tag type
                viewHolder.tagView.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.rangeSeekBarLayout.setVisibility(View.GONE);
                viewHolder.textTypeLayout.setVisibility(View.GONE);
                viewHolder.numericTypeLayout.setVisibility(View.GONE);
                viewHolder.customTypeLayout.setVisibility(View.GONE);
                viewHolder.tagView.setVisibility(View.GONE);
            }
            // Clears highlights left over from the row's previous item and resets the slider to
            // 08:00–16:00 before any saved choice is painted back.
            setToNormal(viewHolder);
            // Tag rows take a separate path: tags are rebuilt from ratedMeasures, and
            // setColorForSelectedOption is not called for them.
            if(learningMeasures!=null&&(learningMeasures.getLearningMeasureScaleType() == 5)){
                addTags(viewHolder,learningScaleValues,ratingItem.ratedMeasures);
            }
            else{
                // Sets labels and visibility of the ten custom options even when another group is
                // shown. A null learningScaleValues, as with the first constructor, throws on
                // size(); the catch prints it and leaves the options as they were.
                try {
                    int optionCount = learningScaleValues.size();
                    if(learningScaleValues.size()>=1&&learningScaleValues.get(0)!=null){
                        viewHolder.optionOne.setText(learningScaleValues.get(0).getLearningScaleValue());
                        viewHolder.optionOne.setVisibility(View.VISIBLE);
                    }else {
                        viewHolder.optionOne.setVisibility(View.GONE);
                    }
                    // After an odd count, the next slot is set INVISIBLE so it keeps its space.
                    // With 3 values, options one to three show, four is INVISIBLE, and five to ten
                    // are GONE. Only the even slots two, four, six, eight and ten get this
                    // treatment.
                    if (learningScaleValues.size()>=2&&learningScaleValues.get(1)!=null) {
                        viewHolder.optionTwo.setText(learningScaleValues.get(1).getLearningScaleValue());
                        viewHolder.optionTwo.setVisibility(View.VISIBLE);
                    }
                    else if(optionCount == 1){
                        viewHolder.optionTwo.setVisibility(View.INVISIBLE);
                    }
                    else {
                        viewHolder.optionTwo.setVisibility(View.GONE);
                    }

                    if(learningScaleValues.size()>=3&&learningScaleValues.get(2)!=null) {
                        viewHolder.optionThree.setText(learningScaleValues.get(2).getLearningScaleValue());
                        viewHolder.optionThree.setVisibility(View.VISIBLE);
                    } else {
                            viewHolder.optionThree.setVisibility(View.GONE);

                    }

                    if(learningScaleValues.size()>=4&&learningScaleValues.get(3)!=null){
                        viewHolder.optionFour.setText(learningScaleValues.get(3).getLearningScaleValue());
                        viewHolder.optionFour.setVisibility(View.VISIBLE);
                    }
                    else if(optionCount == 3){
                        viewHolder.optionFour.setVisibility(View.INVISIBLE);
                    }
                    else{
                            viewHolder.optionFour.setVisibility(View.GONE);
                    }

                    if(learningScaleValues.size()>=5&&learningScaleValues.get(4)!=null){
                        viewHolder.optionFive.setText(learningScaleValues.get(4).getLearningScaleValue());
                        viewHolder.optionFive.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.optionFive.setVisibility(View.GONE);

                    }
                    if(learningScaleValues.size()>=6&&learningScaleValues.get(5)!=null) {
                        viewHolder.optionSix.setText(learningScaleValues.get(5).getLearningScaleValue());
                        viewHolder.optionSix.setVisibility(View.VISIBLE);
                    }
                    else if(optionCount == 5){
                        viewHolder.optionSix.setVisibility(View.INVISIBLE);
                    }
                    else {
                            viewHolder.optionSix.setVisibility(View.GONE);

                    }

                    if(learningScaleValues.size()>=7&&learningScaleValues.get(6)!=null){
                        viewHolder.optionSeven.setText(learningScaleValues.get(6).getLearningScaleValue());
                        viewHolder.optionSeven.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.optionSeven.setVisibility(View.GONE);
                    }
                    if(learningScaleValues.size()>=8&&learningScaleValues.get(7)!=null){
                        viewHolder.optionEight.setText(learningScaleValues.get(7).getLearningScaleValue());
                        viewHolder.optionEight.setVisibility(View.VISIBLE);
                    }
                    else if(optionCount == 7){
                            viewHolder.optionEight.setVisibility(View.INVISIBLE);
                    }
                    else {
                            viewHolder.optionEight.setVisibility(View.GONE);
                    }

                    if(learningScaleValues.size()>=9&&learningScaleValues.get(8)!=null) {
                        viewHolder.optionNine.setText(learningScaleValues.get(8).getLearningScaleValue());
                        viewHolder.optionNine.setVisibility(View.VISIBLE);
                    } else {
                            viewHolder.optionNine.setVisibility(View.GONE);
                    }

                    // With more than ten values, only the first ten appear.
                    if(learningScaleValues.size()>=10&&learningScaleValues.get(9)!=null) {
                        viewHolder.optionTen.setText(learningScaleValues.get(9).getLearningScaleValue());
                        viewHolder.optionTen.setVisibility(View.VISIBLE);
                    }
                    else if(optionCount == 9){
                            viewHolder.optionTen.setVisibility(View.INVISIBLE);
                    }
                    else {
                            viewHolder.optionTen.setVisibility(View.GONE);
                            }
                     }
                catch (Exception e){
                    e.printStackTrace();
                }

                // Without a map there is nothing to restore, so the view tags are pointed at the
                // current item instead. Once a rating makes selectedMap create the map, this
                // branch stops running.
                if(selectedMapLocal==null){
                    viewHolder.ratingOne.setTag(ratingItem);
                    viewHolder.ratingTwo.setTag(ratingItem);
                    viewHolder.ratingThree.setTag(ratingItem);
                    viewHolder.ratingFour.setTag(ratingItem);
                    viewHolder.ratingFive.setTag(ratingItem);
                    viewHolder.ratingSix.setTag(ratingItem);
                    viewHolder.ratingNeg.setTag(ratingItem);
                    viewHolder.ratingZero.setTag(ratingItem);
                    viewHolder.evolving.setTag(ratingItem);
                    viewHolder.standard.setTag(ratingItem);
                    viewHolder.proficient.setTag(ratingItem);
                    viewHolder.advanced.setTag(ratingItem);
                    viewHolder.absent.setTag(ratingItem);
                    viewHolder.ratingNeg.setTag(ratingItem);
                    //For custom Text
                    viewHolder.optionOne.setTag(ratingItem);
                    viewHolder.optionTwo.setTag(ratingItem);
                    viewHolder.optionThree.setTag(ratingItem);
                    viewHolder.optionFour.setTag(ratingItem);
                    viewHolder.optionFive.setTag(ratingItem);
                    viewHolder.optionSix.setTag(ratingItem);
                    viewHolder.optionSeven.setTag(ratingItem);
                    viewHolder.optionEight.setTag(ratingItem);
                    viewHolder.optionNine.setTag(ratingItem);
                    viewHolder.optionTen.setTag(ratingItem);

                    viewHolder.rangeSeekBar.setTag(ratingItem);
                    viewHolder.tvLeft.setTag(ratingItem);
                    viewHolder.tvRight.setTag(ratingItem);
                }
                else {
                    // Only children already in the map get a highlight. The painted choice is read
                    // from ratingItem, the list's object, not from the map entry.
                    if (selectedMapLocal.get(ratingItem.kidObjectId)!=null){
                        setColorForSelectedOption(viewHolder, ratingItem);
                    }
                }
            }
        }

        return convertView;
    }


    /**
     * Resets every rating and option view to the rating_background color with black text, and the
     * time slider to its full range with labels 08:00 and 16:00. It runs before each click's
     * highlight and at each bind, so at most the view painted afterwards stays highlighted. The
     * tag view is not touched.
     */
    private void setToNormal(ViewHolder viewHolder) {

        viewHolder.ratingOne.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.ratingTwo.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.ratingThree.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.ratingFour.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.ratingFive.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.ratingSix.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.ratingNeg.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.ratingZero.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.evolving.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.standard.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.proficient.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.advanced.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.absent.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
        viewHolder.ratingNeg.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.evolving.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.standard.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.proficient.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.advanced.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.absent.setTextColor(context.getResources().getColor(R.color.black));
        //for custom text addition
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
        viewHolder.optionOne.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.optionTwo.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.optionThree.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.optionFour.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.optionFive.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.optionSix.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.optionSeven.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.optionEight.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.optionNine.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.optionTen.setTextColor(context.getResources().getColor(R.color.black));
        // These fixed labels equal getTime(0) and getTime(480), the two ends of the range set just
        // below.
        viewHolder.tvLeft.setText("08:00");
        viewHolder.tvRight.setText("16:00");
        viewHolder.rangeSeekBar.setRangeValues(0.1, 480);
        viewHolder.rangeSeekBar.setSelectedMinValue(0.1);
        viewHolder.rangeSeekBar.setSelectedMaxValue(480);
        viewHolder.rangeSeekBar.setTextAboveThumbsColor(context.getResources().getColor(R.color.rating_screen_background));
        // Lets the slider listener in getView fire as a thumb moves, so the labels and the item
        // follow the drag.
        viewHolder.rangeSeekBar.setNotifyWhileDragging(true);
    }

    /**
     * Paints ratingItem's saved choice onto a row that setToNormal has just cleared; rating must
     * be non-null. Fixed values are checked first, then the custom labels, and the slider is
     * restored last. One item can light both a fixed button and a custom option if a label equals,
     * say, "2".
     */
    private void setColorForSelectedOption(ViewHolder viewHolder, SelectedObjectForRating ratingItem) {

        if(ratingItem.rating.equalsIgnoreCase("-1")) {
            viewHolder.ratingNeg.setBackgroundColor(context.getResources().getColor(R.color.black));
            viewHolder.ratingNeg.setTextColor(context.getResources().getColor(R.color.white));
        }else if(ratingItem.rating.equalsIgnoreCase("0")) {
            viewHolder.ratingZero.setBackgroundColor(context.getResources().getColor(R.color.pink_child_dev));
        } else if(ratingItem.rating.equalsIgnoreCase("1")) {
            viewHolder.ratingOne.setBackgroundColor(context.getResources().getColor(R.color.pink));
        } else if(ratingItem.rating.equalsIgnoreCase("2")) {
            viewHolder.ratingTwo.setBackgroundColor(context.getResources().getColor(R.color.blue));
        } else if(ratingItem.rating.equalsIgnoreCase("3")) {
            viewHolder.ratingThree.setBackgroundColor(context.getResources().getColor(R.color.action_bar_blue));
        } else if(ratingItem.rating.equalsIgnoreCase("4")) {
            viewHolder.ratingFour.setBackgroundColor(context.getResources().getColor(R.color.green_one));
        } else if(ratingItem.rating.equalsIgnoreCase("5")) {
            viewHolder.ratingFive.setBackgroundColor(context.getResources().getColor(R.color.green_two));
        } else if(ratingItem.rating.equalsIgnoreCase("6")) {
            viewHolder.ratingSix.setBackgroundColor(context.getResources().getColor(R.color.payment_green));
        }else if(ratingItem.rating.equalsIgnoreCase("evolving")) {
            viewHolder.evolving.setBackgroundColor(context.getResources().getColor(R.color.blue));
            viewHolder.evolving.setTextColor(context.getResources().getColor(R.color.white));
        } else if(ratingItem.rating.equalsIgnoreCase("standard")) {
            viewHolder.standard.setBackgroundColor(context.getResources().getColor(R.color.action_bar_blue));
            viewHolder.standard.setTextColor(context.getResources().getColor(R.color.white));
        } else if(ratingItem.rating.equalsIgnoreCase("proficient")) {
            viewHolder.proficient.setBackgroundColor(context.getResources().getColor(R.color.green_one));
            viewHolder.proficient.setTextColor(context.getResources().getColor(R.color.white));
        } else if(ratingItem.rating.equalsIgnoreCase("advanced")) {
            viewHolder.advanced.setBackgroundColor(context.getResources().getColor(R.color.green_two));
            viewHolder.advanced.setTextColor(context.getResources().getColor(R.color.white));
        }  else if(ratingItem.rating.equalsIgnoreCase("absent")) {
            viewHolder.absent.setBackgroundColor(context.getResources().getColor(R.color.red_one));
            viewHolder.absent.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The first label that matches rating, ignoring case, wins, so duplicate labels highlight
        // only the earliest option.
        if(learningScaleValues!=null&&learningScaleValues.size()>0){

                if(learningScaleValues.size()>=1&&learningScaleValues.get(0)!=null&&ratingItem.rating.equalsIgnoreCase(learningScaleValues.get(0).getLearningScaleValue())) {
                    viewHolder.optionOne.setBackgroundColor(context.getResources().getColor(R.color.green_two));
                    viewHolder.optionOne.setTextColor(context.getResources().getColor(R.color.white));
                }
                else if(learningScaleValues.size()>=2&&learningScaleValues.get(1)!=null&&ratingItem.rating.equalsIgnoreCase(learningScaleValues.get(1).getLearningScaleValue())) {
                    viewHolder.optionTwo.setBackgroundColor(context.getResources().getColor(R.color.green_one));
                    viewHolder.optionTwo.setTextColor(context.getResources().getColor(R.color.white));
                }
                else if(learningScaleValues.size()>=3&&learningScaleValues.get(2)!=null&&ratingItem.rating.equalsIgnoreCase(learningScaleValues.get(2).getLearningScaleValue())) {
                    viewHolder.optionThree.setBackgroundColor(context.getResources().getColor(R.color.action_bar_blue));
                    viewHolder.optionThree.setTextColor(context.getResources().getColor(R.color.white));
                }
                else if(learningScaleValues.size()>=4&&learningScaleValues.get(3)!=null&&ratingItem.rating.equalsIgnoreCase(learningScaleValues.get(3).getLearningScaleValue())) {
                    viewHolder.optionFour.setBackgroundColor(context.getResources().getColor(R.color.blue));
                    viewHolder.optionFour.setTextColor(context.getResources().getColor(R.color.white));
                }
                else if(learningScaleValues.size()>=5&&learningScaleValues.get(4)!=null&&ratingItem.rating.equalsIgnoreCase(learningScaleValues.get(4).getLearningScaleValue())) {
                    viewHolder.optionFive.setBackgroundColor(context.getResources().getColor(R.color.pink));
                    viewHolder.optionFive.setTextColor(context.getResources().getColor(R.color.white));
                }
                else if(learningScaleValues.size()>=6&&learningScaleValues.get(5)!=null&&ratingItem.rating.equalsIgnoreCase(learningScaleValues.get(5).getLearningScaleValue())) {
                    viewHolder.optionSix.setBackgroundColor(context.getResources().getColor(R.color.pink_child_dev));
                    viewHolder.optionSix.setTextColor(context.getResources().getColor(R.color.white));
                }
                else if(learningScaleValues.size()>=7&&learningScaleValues.get(6)!=null&&ratingItem.rating.equalsIgnoreCase(learningScaleValues.get(6).getLearningScaleValue())) {
                    viewHolder.optionSeven.setBackgroundColor(context.getResources().getColor(R.color.prev_color));
                    viewHolder.optionSeven.setTextColor(context.getResources().getColor(R.color.white));
                }
                else if(learningScaleValues.size()>=8&&learningScaleValues.get(7)!=null&&ratingItem.rating.equalsIgnoreCase(learningScaleValues.get(7).getLearningScaleValue())){
                    viewHolder.optionEight.setBackgroundColor(context.getResources().getColor(R.color.orange));
                    viewHolder.optionEight.setTextColor(context.getResources().getColor(R.color.white));
                }
                else if(learningScaleValues.size()>=9&&learningScaleValues.get(8)!=null&&ratingItem.rating.equalsIgnoreCase(learningScaleValues.get(8).getLearningScaleValue())){
                    viewHolder.optionNine.setBackgroundColor(context.getResources().getColor(R.color.medical_red));
                    viewHolder.optionNine.setTextColor(context.getResources().getColor(R.color.white));
                }
                else if(learningScaleValues.size()>=10&&learningScaleValues.get(9)!=null&&ratingItem.rating.equalsIgnoreCase(learningScaleValues.get(9).getLearningScaleValue()))
                {
                    viewHolder.optionTen.setBackgroundColor(context.getResources().getColor(R.color.notice_brown));
                    viewHolder.optionTen.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
            // startDateTime and endDateTime are whole minutes after 08:00; for example, 60 and 300
            // show 09:00 and 13:00. This runs for every mapped child whatever the scale type. Any
            // exception is printed, and the steps after it are skipped.
            try {
                viewHolder.tvLeft.setText(getTime(ratingItem.startDateTime));
                viewHolder.tvRight.setText(getTime(ratingItem.endDateTime));
                viewHolder.rangeSeekBar.setSelectedMinValue(ratingItem.startDateTime);
                viewHolder.rangeSeekBar.setSelectedMaxValue(ratingItem.endDateTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * One holder per inflated row, kept as the row view's tag. It caches every control so
     * rebinding needs no findViewById calls.
     */
    static class ViewHolder {
        private TextView evolving;
        private TextView standard;
        private TextView proficient;
        private TextView advanced;
        private TextView absent;
        private TextView ratingNeg;
        private TextView ratingZero;
        private TextView ratingOne;
        private TextView ratingTwo;
        private TextView ratingThree;
        private TextView ratingFour;
        private TextView ratingFive;
        private TextView ratingSix;
        /**
         * Filled from SelectedKidObject.getName() on every bind.
         */
        private TextView ChildName;
        private LinearLayout textTypeLayout;
        private LinearLayout numericTypeLayout;
        /**
         * Reassigned on every bind; each click, slider and tag handler reads it at event time to
         * find the item it acts on.
         */
        private SelectedObjectForRating selectedObjectForRating;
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
        private LinearLayout customTypeLayout;

        private RangeSeekBar rangeSeekBar;
        private RelativeLayout rangeSeekBarLayout;
        private TextView tvLeft;
        private TextView tvRight;
        private TagView tagView;
    }

    /**
     * Stores itemSelected under its kidObjectId, replacing any earlier entry, and creates the map
     * on first use. Both the scale-type-4 branch and the other branch end with this same mapping.
     * It checks write permission again, and without permission the map is left unchanged.
     */
    private void selectedMap(SelectedObjectForRating itemSelected){
        if(JuniorBaseActivity.checkForWritePermission(0)) {
            if((learningMeasures!=null)&&((learningMeasures.getLearningMeasureScaleType() == 4))){
                if(selectedMapLocal == null){
                    // Creating the map here switches getView from re-tagging views to restoring
                    // highlights for the children found in it.
                    selectedMapLocal = new HashMap<String, SelectedObjectForRating>();
                }
                if(selectedMapLocal.get(itemSelected.kidObjectId)!=null){
                    selectedMapLocal.put(itemSelected.kidObjectId, itemSelected);
                }
                else{
                    selectedMapLocal.put(itemSelected.kidObjectId, itemSelected);
                }
            }
            else {
                if (selectedMapLocal == null) {
                    selectedMapLocal = new HashMap<String, SelectedObjectForRating>();
                }
                if (selectedMapLocal.get(itemSelected.kidObjectId) != null) {
                    SelectedObjectForRating itemSelectedP = selectedMapLocal.get(itemSelected.kidObjectId);
                    selectedMapLocal.remove(itemSelected.kidObjectId);
                    selectedMapLocal.put(itemSelected.kidObjectId, itemSelected);
                } else {
                    selectedMapLocal.put(itemSelected.kidObjectId, itemSelected);
                }
            }
        }
    }

    /**
     * Rebuilds the TagView with one tag per scale value, in list order. A tag is drawn black with
     * white text when its text is in ratedMeasures, and white with black text otherwise. A null
     * learningScaleValues leaves the view empty, and duplicate values give duplicate tags.
     */
    private void addTags(ViewHolder viewHolder,List<LearningScaleValues> learningScaleValues, List<String> ratedMeasures){

        final List<String> strings = new ArrayList<>();
        if(learningScaleValues!=null){
            for(LearningScaleValues scaleValue:learningScaleValues){
                strings.add(scaleValue.getLearningScaleValue());
            }
        }

        // Removing every tag first makes each call a full redraw, so calling it on every bind and
        // every tap never stacks copies.
        viewHolder.tagView.removeAllTags();
        for (String str : strings) {
            Tag tag = new Tag(str);
            // Shape, border and text size are the same for every tag; only the two colors below
            // depend on selection.
            tag.radius = 10f;
            tag.layoutBorderSize = 1f;
            tag.tagTextSize = 16f;
            tag.layoutBorderColor = context.getResources().getColor(R.color.black);
            // contains uses String.equals, so an entry that differs only in case leaves its tag
            // unselected.
            if(ratedMeasures!=null&&ratedMeasures.contains(str)){
                tag.layoutColor = context.getResources().getColor(R.color.black);
                tag.tagTextColor = context.getResources().getColor(R.color.white);
            } else {
                tag.layoutColor = context.getResources().getColor(R.color.white);
                tag.tagTextColor = context.getResources().getColor(R.color.black);
            }

            viewHolder.tagView.addTag(tag);
        }
    }

    /**
     * Turns a slider value, counted in minutes after 08:00, into HH:mm, dropping the fraction
     * first. For example, 495.0 gives 16:15: 495 / 60 = 8, plus 8 is 16, and 495 % 60 = 15. Hours
     * are not wrapped, so 960 or more would print 24 or higher.
     */
    private String getTime(Double hr) {
        int hours = (hr.intValue() / 60) + 8;
        int minutes = hr.intValue() % 60;
        // %02d pads single digits, so 5 minutes prints as 05 and 8 hours as 08.
        return String.format("%02d",hours) + ":" + String.format("%02d",minutes);
    }

    /**
     * Same conversion for the whole-minute values stored on an item; for example, 90 gives 09:30,
     * and 0 gives 08:00.
     */
    private String getTime(int hr) {
        int hours = (hr / 60) + 8;
        int minutes = hr % 60;
        return String.format("%02d",hours) + ":" + String.format("%02d",minutes);
    }

    /**
     * Returns a Calendar for the default time zone and locale, set to the given instant.
     */
    public static Calendar DateToCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    private Date getDate(Double hr) {
        Calendar cal = Calendar.getInstance();
        int hours = (hr.intValue() / 60) + 8;
        int minutes = hr.intValue() % 60;
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
