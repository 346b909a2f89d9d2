/*
 * Maps a group to a database table through ORMLite and exposes its members. The members are
 * GroupMap rows whose foreign key points back to this group. When a group is read from the
 * database, ORMLite fills groupMaps from those rows. getGroupMaps copies them into a GroupMapList.
 * That list can be used as a plain ArrayList, or walked again through the database collection with
 * a closeable iterator.
 */
package com.quavilor.model;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.NoSuchElementException;

/**
 * A group of kids and teachers; its members are the GroupMap rows that point to it.
 */
@DatabaseTable
public class Group implements Serializable, Comparable<Group> {

    private static final long serialVersionUID = 6350209527574299294L;

    /**
     * Local row key, assigned by the database on insert; groupId is a separate string identifier
     * held alongside it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String groupId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String ownerId;
    @DatabaseField
    private Date createdAt;
    @DatabaseField
    private Date updatedAt;
    @DatabaseField
    private String schoolId;
    /**
     * Rows inserted without a type value get 0 from the column default.
     */
    @DatabaseField(defaultValue = "0")
    private int type;
    /**
     * Eager, so the member rows are queried and loaded together with the group, matched through
     * GroupMap's foreign group column.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<GroupMap> groupMaps;

    public Group() {
        super();
    }

    /**
     * Leaves id and groupMaps null: id is only filled once ORMLite creates the row, and groupMaps
     * only when the group is read back.
     */
    public Group(String groupId, String name, String ownerId, Date createdAt, Date updatedAt, String schoolId, int type) {
        super();
        this.groupId = groupId;
        this.name = name;
        this.ownerId = ownerId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.schoolId = schoolId;
        this.type = type;
    }

    public Integer getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public int getType() {
        return type;
    }

    /**
     * The members loaded with this group (empty when it was not read from the database).
     */
    public GroupMapList getGroupMaps() {
        // Builds a fresh list on every call, so adding to or removing from the returned list does
        // not change the database collection or other callers' lists.
        return new GroupMapList(groupMaps);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(Group another) {
        // Orders by name with String.compareTo, which is case-sensitive, so "Zebra" sorts before
        // "apple".
        return this.getName().compareTo(another.getName());
    }

    /**
     * A list of a group's members that can also be walked with OrmLite's closeable iterator.
     */
    public static class GroupMapList extends ArrayList<GroupMap> {

        private static final long serialVersionUID = 1L;
        /**
         * Transient, so after Java deserialization this is null: the list still holds its members,
         * but closeableIterator then yields nothing.
         */
        private final transient ForeignCollection<GroupMap> collection;

        GroupMapList(ForeignCollection<GroupMap> collection) {
            super();
            this.collection = collection;
            if (collection != null) {
                addAll(collection);
            }
        }

        /**
         * Walks the database collection rather than this list's own elements; the caller must
         * close the iterator.
         */
        public CloseableIterator<GroupMap> closeableIterator() {
            if (collection == null) {
                return emptyIterator();
            }
            return collection.closeableIterator();
        }

        /**
         * Follows the Iterator contract on an empty sequence: next has nothing to return and
         * remove has no current element. The positioning methods return null, and close has
         * nothing to release.
         */
        private static CloseableIterator<GroupMap> emptyIterator() {
            return new CloseableIterator<GroupMap>() {
                public boolean hasNext() { return false; }
                public GroupMap next() { throw new NoSuchElementException(); }
                public void remove() { throw new IllegalStateException(); }
                public void close() { }
                public void closeQuietly() { }
                public DatabaseResults getRawResults() { return null; }
                public void moveToNext() { }
                public GroupMap first() { return null; }
                public GroupMap previous() { return null; }
                public GroupMap current() { return null; }
                public GroupMap nextThrow() { return null; }
                public GroupMap moveRelative(int offset) { return null; }
                public GroupMap moveAbsolute(int position) { return null; }
            };
        }
    }
}
