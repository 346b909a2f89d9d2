/*
 * Holds a suggested class or group with its counts of members, messages and photos.
 * getMessageStatus turns these into a one-line summary.
 */
package com.quavilor.model;

public class Suggestion {
    private String name;
    private String id;
    private String type;
    private long noOfMessages;
    private long noOfPhotos;
    private long noOfMembers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getNoOfMessages() {
        return noOfMessages;
    }

    public void setNoOfMessages(long noOfMessages) {
        this.noOfMessages = noOfMessages;
    }

    public long getNoOfPhotos() {
        return noOfPhotos;
    }

    public void setNoOfPhotos(long noOfPhotos) {
        this.noOfPhotos = noOfPhotos;
    }

    public long getNoOfMembers() {
        return noOfMembers;
    }

    public void setNoOfMembers(long noOfMembers) {
        this.noOfMembers = noOfMembers;
    }

    /**
     * Starts with a label taken from type, then appends each positive count in the fixed order
     * children, posts, photos; zero or negative counts are left out. For example, type "CLASSID"
     * with 3 members, 0 messages and 5 photos gives "Class, 3 Children, 5 Photos". A null type, or
     * one other than ClassID or groupId, adds no label, so the text then begins with ", ". With no
     * label and no positive counts the result is empty.
     */
    public String getMessageStatus() {
        StringBuffer message = new StringBuffer();
        if (type != null && type.equalsIgnoreCase("ClassID")) {
            message.append("Class");
        } else if (type != null && type.equalsIgnoreCase("groupId")) {
            message.append("Group");
        }
        if (noOfMembers > 0) {
            message.append(", ");
            message.append(noOfMembers);
            message.append(" Children");
        }
        if (noOfMessages > 0) {
            message.append(", ");
            message.append(noOfMessages);
            message.append(" Posts");
        }
        if (noOfPhotos > 0) {
            message.append(", ");
            message.append(noOfPhotos);
            message.append(" Photos");
        }
        return message.toString();
    }
}
