/*
 * Lets the user pick expense tags from a locally stored list and returns the object ids of the
 * picked tags to the calling activity, as a serializable list under "objectId". Tags are read
 * through DBUtil and drawn into a TagView. GetExpanseTagsFromParse re-syncs them from Parse into
 * the local store and then redraws them. expenseTagsList and actualTags are always rebuilt
 * together in the same order, so a tag's position in the view is also its index into
 * expenseTagsList. Adding a tag saves a new Parse object before storing it locally, and deleting
 * one marks the Parse object deleted before removing the local row.
 */
package com.quavilor.activity.expense;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.model.ExpenseTags;
import com.quavilor.util.DBUtil;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

public class JuniorExpenseTagsActivity extends JuniorBaseActivity {
    private TagView selectedTagView;
    private TextView addTagButton;
    private EditText newTagEv;
    private RelativeLayout addTagLayout;
    private MyCustomProgressDialog progressDialog;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Tag records behind the view, in the same order as actualTags. Positions from tag clicks and
     * from getTags() index into this list.
     */
    private List<ExpenseTags> expenseTagsList;
    /**
     * Tag names in display order; addTags draws exactly these, one tag per entry.
     */
    private List<String> actualTags = new ArrayList<>();
    /**
     * Names, not ids, of the tags drawn as selected. A tag counts as selected when its name is in
     * this list, so tags that share a name are selected together.
     */
    private List<String> selectedTags = new ArrayList<>();
    /**
     * Ids handed in through the intent at start, then rebuilt from the highlighted tags when the
     * user confirms in onClickNext.
     */
    private List<String> selectedExpenseTagIds = new ArrayList<>();
    /**
     * The last tag clicked. The delete button stays hidden until a click sets this, so the delete
     * dialog is only reachable once there is a target.
     */
    private ExpenseTags selectedTagForDeleting;
    private PowerMenu dialogMenu;
    /**
     * Blocks a second sync from starting while a pull-to-refresh sync is still running;
     * onPostExecute clears it.
     */
    private boolean isRefreshing = false;
    private ImageButton deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_expense_tags);
        progressDialog = new MyCustomProgressDialog(JuniorExpenseTagsActivity.this,
                "Please wait...");
        try {
            // A failure to make the dialog window transparent is only logged, so setup carries on
            // with the default background.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        selectedTagView = findViewById(R.id.tags_list);
        addTagButton = findViewById(R.id.btn_add);
        newTagEv = findViewById(R.id.tag_name);
        addTagLayout = findViewById(R.id.addTagLayout);
        deleteButton=findViewById(R.id.deleteButton);
        // The add panel and the delete button start hidden; onClickAddTag and a tag click reveal
        // them.
        addTagLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        RefreshLayout = findViewById(R.id.RefreshLayout);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a connection the spinner is stopped at once. With one, a sync starts
                // only when none is already in flight.
                if (checkNetworkConnection()) {
                    if (!isRefreshing) {
                        RefreshLayout.setRefreshing(true);
                        isRefreshing = true;
                        new GetExpanseTagsFromParse().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    RefreshLayout.setRefreshing(false);
                }
            }
        });
        selectedTagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                if (tag != null) {
                    // A click toggles the tag's name in selectedTags, and every tag is redrawn so
                    // the colours match the new selection.
                    if (selectedTags.contains(tag.text)) {
                        selectedTags.remove(tag.text);
                    } else {
                        selectedTags.add(tag.text);
                    }
                    addTags();
                    // The clicked tag becomes the delete target whether it was just selected or
                    // deselected. Its position matches expenseTagsList because addTags draws
                    // actualTags in the same order.
                    selectedTagForDeleting = expenseTagsList.get(position);
                    deleteButton.setVisibility(View.VISIBLE);
                }

            }
        });
        addTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewTagToParse();
            }
        });
        // Local tags are shown first so the screen fills without waiting; the Parse sync that
        // follows then refreshes them.
        getActualTags();
        new GetExpanseTagsFromParse().execute();
    }

    /**
     * Loads tags from the local store and keeps only default tags and those of the user's
     * institute, deleting the rest from the store. For example, with A (default), B (this
     * institute) and C (another institute), A and B are shown and C's row is removed.
     * Pre-selection comes from the "objectId" list in the intent extras: each id is looked up and
     * its name is added to selectedTags, and ids not found are skipped. If the store holds no
     * tags, a Parse sync starts instead.
     */
    public void getActualTags() {
        try {
            expenseTagsList = DBUtil.getExpenseTagsFromDB();
            if (expenseTagsList != null && expenseTagsList.size() > 0) {
                actualTags = new ArrayList<>();
                List<ExpenseTags> shownTags = new ArrayList<>();
                for (ExpenseTags tags : expenseTagsList) {
                    if (tags.getExpenseTagsIsDefault() || tags.getExpenseTagsInstituteId().equals(juniorPreferences.getInstituteId())) {
                        actualTags.add(tags.getExpenseTagsTagName());
                        shownTags.add(tags);
                    } else {
                        DBUtil.deleteExpenseTags(tags);
                    }
                }
                // From here on, positions in this list match actualTags, which the tag view and
                // onClickNext rely on.
                expenseTagsList = shownTags;
                try {
                    Bundle b = getIntent().getExtras();
                    selectedExpenseTagIds = new ArrayList<>();
                    // If the extras are missing this throws, and the catch below only logs it, so
                    // nothing is pre-selected but the tags are still drawn.
                    selectedExpenseTagIds = (List<String>) b.getSerializable("objectId");
                    if (selectedExpenseTagIds != null) {
                        for (String objectId : selectedExpenseTagIds) {
                            ExpenseTags tag = DBUtil.getExpenseTagsFromDB("objectId", objectId);
                            if (tag != null) {
                                selectedTags.add(tag.getExpenseTagsTagName());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addTags();
            } else {
                new GetExpanseTagsFromParse().execute();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the TagView from scratch out of actualTags. Selected names get a black fill with
     * white text, the others a white fill with black text, and all get a black 2f border. The
     * black fill is also the marker that onClickNext reads back to find the selected tags.
     */
    private void addTags() {
        selectedTagView.removeAllTags();
        selectedTagView.setVisibility(View.VISIBLE);
        for (String temp : actualTags) {
            Tag tag = new Tag(temp);
            tag.radius = 10f;
            if (selectedTags.contains(temp)) {
                tag.layoutColor = getResources().getColor(R.color.black);
                tag.tagTextColor = getResources().getColor(R.color.white);
                tag.layoutBorderColor = getResources().getColor(R.color.black);
                tag.layoutBorderSize = 2f;
            } else {
                tag.layoutColor = getResources().getColor(R.color.white);
                tag.tagTextColor = getResources().getColor(R.color.black);
                tag.layoutBorderColor = getResources().getColor(R.color.black);
                tag.layoutBorderSize = 2f;

            }
            tag.tagTextSize = 16f;
            selectedTagView.addTag(tag);
        }
    }

    /**
     * Back first closes the add panel; only a second press, with the panel hidden, closes the
     * activity, and it sets no result.
     */
    public void goBack(View v) {
        if (addTagLayout.getVisibility() == View.VISIBLE) {
            addTagLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Same two-step back behaviour as goBack.
     */
    @Override
    public void onBackPressed() {
        if (addTagLayout.getVisibility() == View.VISIBLE) {
            addTagLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    public void onClickAddTag(View v) {

        addTagLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Does nothing when no tag is selected. Otherwise it walks the drawn tags and, for each one
     * with a black fill, takes the object id at the same index in expenseTagsList. For example,
     * with tags drawn as [Food, Travel, Rent] and only Travel black, it returns the id of
     * expenseTagsList.get(1). The ids go back with RESULT_OK under "objectId", the same key
     * getActualTags reads.
     */
    public void onClickNext(View v) {
        List<Tag> extraTags = selectedTagView.getTags();
        if (selectedTags.size() > 0) {
            selectedExpenseTagIds = new ArrayList<>();
            for (int i=0;i<extraTags.size();i++) {
                if(extraTags.get(i).layoutColor == getResources().getColor(R.color.black)){
                    selectedExpenseTagIds.add(expenseTagsList.get(i).getExpenseTagsObjectId());
                }
            }
            Intent i = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("objectId", (Serializable) selectedExpenseTagIds);
            i.putExtras(b);
            setResult(RESULT_OK, i);
            finish();
        }
    }
    public void onClickDeleteTag(View v) {
        initializeDialogMenuForDelete();
    }

    /**
     * Needs a connection and a non-empty name. The new tag is saved to the Parse "ExpenseTags"
     * class with the creator, institute and school ids from preferences. Only after the save
     * succeeds is it written to the local store, and the list reloaded and redrawn. A failed save
     * keeps the add panel open with the typed name.
     */
    public void addNewTagToParse() {
        if (!checkNetworkConnection()) {
            Toast.makeText(getApplicationContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (newTagEv.getText().length() > 0) {
            final ParseObject parseObject = new ParseObject("ExpenseTags");
            parseObject.put("tagName", newTagEv.getText().toString());
            parseObject.put("createdBy", juniorPreferences.getUserID());
            parseObject.put("instituteId", juniorPreferences.getInstituteId());
            parseObject.put("schoolId", juniorPreferences.getSchoolID());
            progressDialog.show();
            parseObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    progressDialog.dismiss();
                    if (e == null) {
                        addTagLayout.setVisibility(View.GONE);
                        DBUtil.createExpenseTagsFromParse(parseObject);
                        try {
                            expenseTagsList = DBUtil.getExpenseTagsFromDB();
                            if (expenseTagsList != null && expenseTagsList.size() > 0) {
                                // This reload takes every stored tag, without the institute filter
                                // of getActualTags, and builds both lists from it in one pass so
                                // they stay index-aligned.
                                actualTags = new ArrayList<>();
                                for (ExpenseTags tags : expenseTagsList) {
                                    actualTags.add(tags.getExpenseTagsTagName());
                                }
                                addTags();
                            } else {
                                new GetExpanseTagsFromParse().execute();
                            }
                        } catch (SQLException err) {
                            err.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Error while saving", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Please enter tag name", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Soft-deletes the last clicked tag. It fetches the tag's Parse object by id, sets isDeleted
     * and deletedBy, and saves it. Only after that does it remove the local row and reload through
     * getActualTags, which also applies the intent's pre-selection again. Each callback branch
     * dismisses the progress dialog.
     */
    public void deleteExpanseTag() {
        try {
            progressDialog.show();
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ExpenseTags");
            query.getInBackground(selectedTagForDeleting.getExpenseTagsObjectId(), new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject objects, ParseException e) {
                    if (e == null) {
                        objects.put("deletedBy", juniorPreferences.getUserID());
                        objects.put("isDeleted", true);
                        objects.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                progressDialog.dismiss();
                                if (e == null) {
                                    try {
                                        DBUtil.deleteExpenseTags(selectedTagForDeleting);
                                        // Hidden again because the deleted tag is no longer a
                                        // valid target.
                                        deleteButton.setVisibility(View.GONE);
                                        getActualTags();
                                    } catch (SQLException err) {
                                        err.printStackTrace();
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Something went wrong please try again! ", Toast.LENGTH_SHORT).show();

                                        }
                                    });

                                }
                            }
                        });
                    } else {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Something went wrong please try again! ", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a confirmation dialog from a footer layout holding a message and yes/no buttons, 100
     * narrower than the width value, and shows it centred on the screen's root layout. Yes starts
     * the delete and closes the dialog; No only closes it.
     */
    public void initializeDialogMenuForDelete() {
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width - 100)
                .setSelectedEffect(false)
                .build();
        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            View parent = findViewById(R.id.expense_tag_layout);
            View v = dialogMenu.getFooterView();
            View divider = v.findViewById(R.id.divider_line);
            TextView yesButton = v.findViewById(R.id.textView_yes);
            TextView noButton = v.findViewById(R.id.textView_no);
            TextView dialogMassage = v.findViewById(R.id.dialog_message);
            dialogMassage.setText("Do you want to delete this Tag permanently? ");
            dialogMenu.showAtCenter(parent);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteExpanseTag();
                    dialogMenu.dismiss();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMenu.dismiss();
                }
            });
        }
    }

    /**
     * Pulls tags for the user's school and institute from Parse into the local store on a
     * background thread, then reloads and redraws them on the UI thread. It returns false on a
     * Parse or SQL failure, and the tags on screen stay as they are.
     */
    public class GetExpanseTagsFromParse extends AsyncTask<ParseObject, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(ParseObject... parseObjects) {
            try {
                DBUtil.getExpenseTagsFromParseAndAddInSQL(juniorPreferences.getSchoolID(), juniorPreferences.getInstituteId());
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (SQLException err) {
                err.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the progress dialog rather than showing it, so this sync shows no dialog of
            // its own.
            progressDialog.dismiss();

        }

        @Override
        protected void onPostExecute(Boolean val) {
            super.onPostExecute(val);
            progressDialog.dismiss();
            // Ends a pull-to-refresh whether or not the sync succeeded, so the spinner does not
            // stay on after a failure.
            if (isRefreshing) {
                RefreshLayout.setRefreshing(false);
                isRefreshing = false;
            }
            if (val) {

                try {
                    expenseTagsList = DBUtil.getExpenseTagsFromDB();
                    // An empty store leaves the current tags drawn, and unlike getActualTags no
                    // further sync is started.
                    if (expenseTagsList != null && expenseTagsList.size() > 0) {
                        actualTags = new ArrayList<>();
                        for (ExpenseTags tags : expenseTagsList) {
                            actualTags.add(tags.getExpenseTagsTagName());
                        }
                        addTags();
                    }
                } catch (SQLException err) {
                    err.printStackTrace();
                }

            }

        }
    }
}
