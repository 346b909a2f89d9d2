// Stand-in for the library me.kaede.tagview, which no registry here serves.
package me.kaede.tagview;

/** Told when a deletable tag of a {@link TagView} was removed with its delete indicator; position is its former index. */
public interface OnTagDeleteListener {
    void onTagDeleted(Tag tag, int position);
}
