package com.quavilor.adapter;

/**
 * A recipient picked on the learning, compose and group screens: a class, group, kid or teacher by its id.
 */
public class SelectedObjectForLearning {
    public String objectID;
    public String recipientType;
    public String kidGroupId;
}
