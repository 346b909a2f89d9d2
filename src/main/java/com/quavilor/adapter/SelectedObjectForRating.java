/*
 * Mutable public-field holder pairing a kid with its rating details, time range, a string-keyed
 * rating map and a rated-measures list that starts empty.
 */
package com.quavilor.adapter;

import com.quavilor.model.Kid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectedObjectForRating {
    public Kid SelectedKidObject;
    public String kidObjectId;
    public String rating;
    public int ratingNumericValue;
    public int startDateTime;
    public int endDateTime;
    public HashMap<String,String> ratingMap;
    public List<String> ratedMeasures = new ArrayList<>();
}
