/*
 * Holds one activity's Parse record with its quiz and resource records, plus a preview flag that
 * defaults to false.
 */
package com.quavilor.activity.childDevelopment;

import com.parse.ParseObject;

import java.util.List;

public class ActivityContentObject {

    public ParseObject activityObject;
    public ParseObject quizObject;
    public List<ParseObject> resourceObjects;
    public boolean isPreview = false;

}
