package com.quavilor.model;

import com.parse.ParseObject;

/**
 * Delivery and read status of a message for one kid (and its parents) or one teacher.
 */
public class StatusObject {

    public String kidOrTeacherId;
    public Kid kidObject;
    public Teacher teacherObject;
    public Parent motherObject;
    public Parent fatherObject;
    public ParseObject mDeliveredTo;
    public ParseObject fDeliveredTo;
    public ParseObject tDeliveredTo;
    public ParseObject mReadBy;
    public ParseObject fReadBy;
    public ParseObject tReadBy;
}
