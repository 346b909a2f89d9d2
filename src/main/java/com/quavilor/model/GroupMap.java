/*
 * Maps one membership row to a table through ORMLite. Each row holds a user's id, name and member
 * type, plus a foreign key to the Group it belongs to.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One member (a kid or a teacher) of a group.
 */
@DatabaseTable
public class GroupMap implements Serializable {

    private static final long serialVersionUID = 6350209527574299294L;

    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * Stored as the group's id column only; with no auto-refresh, a GroupMap read on its own
     * carries a Group with just its id set.
     */
    @DatabaseField(foreign = true)
    private Group group;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String type;

    public GroupMap() {
        super();
    }

    public GroupMap(Group group, String userName, String userId, String type) {
        super();
        this.group = group;
        this.userName = userName;
        this.userId = userId;
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }
}
