package com.quavilor.model;

/**
 * Someone whose attendance is taken (a kid or a teacher).
 */
public interface Person {

    Integer getId();

    String getObjectId();

    String getName();

    String getGender();

    String getProfileImageUrl();

    boolean getIsPresent();

    void setIsPresent(boolean isPresent);

    int getAttendanceStatus();

    void setAttendanceStatus(int attendanceStatus);
}
