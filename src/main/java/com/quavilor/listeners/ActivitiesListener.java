/*
 * Declares what a learning-activities list reports back: a list of ids when the selection changes,
 * or one activity id, a resource id or a quiz ParseObject when a row or button is tapped.
 */
package com.quavilor.listeners;

import com.parse.ParseObject;

import java.util.List;

/**
 * Callbacks of the learning activities list.
 */
public interface ActivitiesListener {

    void onSelectActivity(List<String> selectedActivitiesIds);

    void onClickActivity(String activityId);

    void onClickPreviewQuiz(ParseObject quizObject);

    void onClickStatus(String activityId);

    void onClickSubmissions(String activityId);

    void onClickQuiz(ParseObject quizObject);

    void onClickResource(String resourceId);
}
