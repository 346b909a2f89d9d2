/*
 * Builds a scrollable tag picker for one diary entry and reports the picked tags to other screens
 * by a local broadcast. The diary id comes from the fragment arguments, and tagCategories turns it
 * into the list of tag categories read from the local database. For each category, onCreateView
 * adds a title and a TagView of its items. Every TagView writes into the one shared selectedTags
 * list, so a single Done press sends the picks from all categories together.
 */
package com.quavilor.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavilor.model.Diary;
import com.quavilor.model.DiaryItemsAdditional;
import com.quavilor.util.DBUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

/**
 * Lets the teacher pick tags for a diary entry: the items of the diary's additional tag categories (argument
 * "objectId" = the diary). Tapping a tag selects or unselects it; Done broadcasts "TagsForDiary" with the
 * selected tags ("SelectedTags", a list of Tag) to the diary screen.
 */
public class TagFragment extends Fragment {

    /**
     * Selection is shown only through the tag's layout colour: every tag starts in this colour and
     * goes back to it when unselected.
     */
    private static final int COLOR_UNSELECTED = Color.GRAY;
    private static final int COLOR_SELECTED = Color.rgb(0x15, 0x65, 0xC0);

    /**
     * Holds the selection for all categories at once and lasts only as long as this fragment
     * instance; contains and remove rely on Tag's own equality.
     */
    private final ArrayList<Tag> selectedTags = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        // With no arguments or no "objectId", diaryId is null, tagCategories returns an empty
        // list, and the page shows only the Done button.
        String diaryId = getArguments() != null ? getArguments().getString("objectId") : null;
        for (DiaryItemsAdditional category : tagCategories(diaryId)) {
            // A category with no item list is skipped entirely, so no title appears without its
            // tags.
            if (category.getAdditionalDairyItems() == null) {
                continue;
            }
            TextView title = new TextView(getContext());
            title.setText(category.getAdditionalDiaryItemsTagCategory());
            layout.addView(title);

            final TagView tagView = new TagView(getContext());
            for (String item : category.getAdditionalDairyItems()) {
                // Null and empty item strings get no tag, so a category whose items are all blank
                // shows a title above an empty TagView.
                if (item != null && item.length() > 0) {
                    Tag tag = new Tag(item);
                    tag.layoutColor = COLOR_UNSELECTED;
                    tagView.addTag(tag);
                }
            }
            // Each listener is bound to its own tagView, so a tap redraws only the category that
            // was touched.
            tagView.setOnTagClickListener(new OnTagClickListener() {
                @Override
                public void onTagClick(Tag tag, int position) {
                    if (selectedTags.contains(tag)) {
                        selectedTags.remove(tag);
                        tag.layoutColor = COLOR_UNSELECTED;
                    } else {
                        selectedTags.add(tag);
                        tag.layoutColor = COLOR_SELECTED;
                    }
                    // redraw the tags in their new colours
                    List<Tag> tags = new ArrayList<>(tagView.getTags());
                    // The copy is taken before removeAllTags so the tags to put back are not lost
                    // with the view's contents; re-adding them makes the changed layoutColor show.
                    tagView.removeAllTags();
                    for (Tag t : tags) {
                        tagView.addTag(t);
                    }
                }
            });
            layout.addView(tagView);
        }

        Button done = new Button(getContext());
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("TagsForDiary");
                Bundle bundle = new Bundle();
                // A copy is sent, so later taps do not change a selection that has already been
                // broadcast.
                bundle.putSerializable("SelectedTags", new ArrayList<>(selectedTags));
                intent.putExtras(bundle);
                // Done does not close the page; every press sends the current selection again to
                // receivers registered for "TagsForDiary" in this app.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
        layout.addView(done);

        // ScrollView takes a single direct child, which is why all rows go into one vertical
        // LinearLayout.
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(layout);
        return scrollView;
    }

    /** The diary's additional tag categories (its additional items are their object ids). */
    private List<DiaryItemsAdditional> tagCategories(String diaryId) {
        List<DiaryItemsAdditional> categories = new ArrayList<>();
        try {
            // Without an id, no database lookup is made; a diary that is missing or has no
            // additional items gives an empty list.
            Diary diary = diaryId != null ? DBUtil.getDiaryFromDB("objectId", diaryId) : null;
            if (diary != null && diary.getAdditionalItems() != null) {
                // The order of the diary's item ids is kept, and ids that find no record are
                // dropped without notice.
                for (String id : diary.getAdditionalItems()) {
                    DiaryItemsAdditional category = DBUtil.getDiaryItemsAdditionalFromDB("objectId", id);
                    if (category != null) {
                        categories.add(category);
                    }
                }
            }
        } catch (SQLException e) {
            // On a database error the categories read so far are still returned, so the page may
            // show only some of them.
            e.printStackTrace();
        }
        return categories;
    }
}
