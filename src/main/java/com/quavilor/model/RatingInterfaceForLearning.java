package com.quavilor.model;

import com.quavilor.adapter.SelectedObjectForRating;

/**
 * Receives the rating or option that a row of a rating list gives to a kid.
 */
public interface RatingInterfaceForLearning {

    void addRatedRecipient(SelectedObjectForRating selectedObjectForRating);
}
