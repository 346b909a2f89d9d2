// Stand-in for the library me.kaede.tagview, which no registry here serves.
package me.kaede.tagview;

/** Told when a tag of a {@link TagView} is tapped; position is its index in the view. */
public interface OnTagClickListener {
    void onTagClick(Tag tag, int position);
}
