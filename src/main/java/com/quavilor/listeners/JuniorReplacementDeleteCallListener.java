package com.quavilor.listeners;

import com.quavilor.model.TeacherReplacement;

/**
 * Callback to delete a teacher replacement.
 */
public interface JuniorReplacementDeleteCallListener {

    void onDelete(TeacherReplacement teacherReplacement);
}
