package com.quavilor.model;

import com.quavilor.adapter.SelectedObjectForLearning;

/**
 * Receives the class, group, kid or teacher that a recipient list selects or deselects.
 */
public interface LearningInterface {

    void addRecipient(SelectedObjectForLearning selectedLearningDetails);
}
