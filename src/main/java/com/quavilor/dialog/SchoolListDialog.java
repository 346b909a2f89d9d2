/*
 * Shows a numbered list of schools and lets the user pick one, marking the currently selected
 * school in pink. onCreate sets the layout and makes the back button close the dialog. On a row
 * tap, it passes the tapped school's branch ID and position to the ClickPositionListener before
 * closing. senderList attaches the inner SchoolListAdapter, which reads the dialog's own
 * schoolList and selectedSchool for every row it draws.
 */
package com.quavilor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.R;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.listeners.ClickPositionListener;
import com.quavilor.model.School;

import java.util.List;

public class SchoolListDialog extends Dialog {

    /**
     * Never reassigned in this class, so the header always reads this text.
     */
    private String dialogTitle = "Click to select";

    private ListView listView;
    private Context context;
    private List<School> schoolList;
    private SchoolListAdapter schoolListAdapter;
    private ClickPositionListener clickPositionListener;
    private School selectedSchool;

    /**
     * selectedSchool must be non-null, since getView calls getBranchId on it for every row.
     */
    public SchoolListDialog(Context context, School selectedSchool, List<School> schoolList) {
        super(context);
        this.context = context;
        this.schoolList = schoolList;
        this.selectedSchool = selectedSchool;

    }

    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.select_sender_dialog);

        listView = (ListView) findViewById(R.id.sender_list);
        TextViewGotham title = (TextViewGotham) findViewById(R.id.headername);
        title.setText(dialogTitle);

        ImageButton imgBack = (ImageButton) findViewById(R.id.leftButton);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Object object = schoolListAdapter.getItem(position);

                    if (object != null) {
                        if (clickPositionListener != null) {
                            // The branch ID is read from schoolList at the same position the
                            // adapter used, so both refer to one school.
                            clickPositionListener.onClickChild(schoolList.get(position).getBranchId(), position);
                        }
                        dismiss();
                    }
                } catch (Exception e) {
                }

            }
        });


        senderList();
    }

    /**
     * Optional; with no listener a tap only closes the dialog.
     */
    public void setDialogResult(ClickPositionListener clickPositionListener) {
        this.clickPositionListener = clickPositionListener;
    }

    public void senderList() {
        try {


            schoolListAdapter = new SchoolListAdapter(getLayoutInflater());

            listView.setAdapter(schoolListAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class SchoolListAdapter extends BaseAdapter {


        LayoutInflater li;

        public SchoolListAdapter(LayoutInflater li) {
            this.li = li;

        }

        /**
         * Row count and items come straight from schoolList, so row i is schoolList element i and
         * its item ID is simply i.
         */
        public int getCount() {
            return schoolList.size();
        }

        public Object getItem(int position) {
            return schoolList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int i, View view, ViewGroup paret) {

            // Only a fresh row is inflated and given a ViewHolder; a recycled view already carries
            // its holder as a tag.
            if (view == null) {
                view = li.inflate(R.layout.listitem_senderlist, paret, false);
                ViewHolder holder = new ViewHolder();
                holder.layout = (RelativeLayout) view.findViewById(R.id.frontLayout);
                holder.name = (TextView) view.findViewById(R.id.title);
                holder.circularImageView = (CircularImageView) view.findViewById(R.id.list_image);
                holder.arrow = (ImageButton) view.findViewById(R.id.rightButton);
                view.setTag(holder);

            }

            ViewHolder holder = (ViewHolder) view.getTag();
            // These settings are reapplied on every call because a recycled row may still carry a
            // previous row's state.
            holder.circularImageView.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));

            String title = schoolList.get(i).getName();

            // Reset to black first so a recycled row that was highlighted does not stay pink.
            holder.name.setTextColor(context.getResources().getColor(R.color.black));


            // Matching uses equals on branch IDs, so each school's branch ID must be non-null;
            // every school sharing the selected ID is highlighted.
            if (schoolList.get(i).getBranchId().equals(selectedSchool.getBranchId())) {
                holder.name.setTextColor(context.getResources().getColor(R.color.pink));
            }

            // Numbering is one-based: position 0 shows as "1. " followed by the name.
            holder.name.setText((i + 1) + ". " + title);

            return view;
        }

        class ViewHolder {
            protected RelativeLayout layout;
            protected TextView name;
            protected CircularImageView circularImageView;
            protected ImageButton arrow;
        }
    }
}
