/*
 * Shows a list of recipients in a dialog and reports the one tapped. onCreate inflates the layout
 * and wires the back button and item clicks. It then starts ClassroomList, which loads classrooms
 * off the main thread and, on success, installs the adapter that the click handler reads from. A
 * click builds the filter map from the tapped item's type, passes it to the FilterDialog if one
 * was set, and closes the dialog.
 */
package com.quavilor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quavilor.R;
import com.quavilor.adapter.SelectSenderListForPaymentsAdapter;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.preferences.JuniorPreferences;
import com.quavilor.util.DBUtil;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dialog to filter the school's invoices by recipient: all invoices, a classroom, or a child
 * (classrooms expand to their children). The choice is handed to FilterDialog.finish as a map
 * with "recipientId", "recipientType" (1 all, 5 classroom, 6 child) and "name".
 */
public class PaymentFilter extends Dialog {

	public interface FilterDialog {
		void finish(Map<String, String> filter);
	}

	private static final String MyPREFERENCES = "MyPrefs";
	private JuniorPreferences juniorPreferences;
	private Context context;
	/**
	 * Holds a title set before onCreate, when headerName does not exist yet; onCreate copies it
	 * into the header.
	 */
	private CharSequence title = "";
	private TextViewGotham headerName;
	private ListView senderListView;
	private SelectSenderListForPaymentsAdapter senderListAdapter;
	private FilterDialog filterDialog;

	public PaymentFilter(Context context) {
		super(context);
		this.context = context;
	}

	public void setDialog(FilterDialog filterDialog) {
		this.filterDialog = filterDialog;
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		this.title = title;
		// headerName is null until onCreate has inflated the layout, so an early title is only
		// stored.
		if (headerName != null) {
			headerName.setText(title);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.select_sender_dialog);
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// This must be ready before ClassroomList starts, because the background step reads the
		// class and school IDs from it.
		juniorPreferences = new JuniorPreferences(sharedPreferences);
		senderListView = (ListView) findViewById(R.id.sender_list);

		headerName = (TextViewGotham) findViewById(R.id.headername);
		headerName.setText(title);
		ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		senderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is set only after the classroom load succeeds, so any clicked row
				// comes from it.
				Object object = senderListAdapter.getItem(position);
				Map<String, String> filter = new HashMap<String, String>();
				// Strings other than "@All" (compared ignoring case) and items of any other type
				// are ignored. Nothing is reported and the dialog stays open.
				if (object instanceof String) {
					if (!((String) object).equalsIgnoreCase("@All")) {
						// section headers are not selectable
						return;
					}
					// The "all invoices" choice uses the school ID as its recipient.
					filter.put("recipientId", juniorPreferences.getSchoolID());
					filter.put("recipientType", "1");
					filter.put("name", "ALL INVOICES");
				} else if (object instanceof Classroom) {
					Classroom classroom = (Classroom) object;
					filter.put("recipientId", classroom.getClassroomId());
					filter.put("recipientType", "5");
					filter.put("name", classroom.getName());
				} else if (object instanceof Kid) {
					Kid kid = (Kid) object;
					filter.put("recipientId", kid.getKidId());
					filter.put("recipientType", "6");
					filter.put("name", kid.getName());
				} else {
					return;
				}
				// With no FilterDialog set, the dialog still closes, but the choice goes nowhere.
				if (filterDialog != null) {
					filterDialog.finish(filter);
				}
				dismiss();
			}
		});

		new ClassroomList().execute();
	}

	private class ClassroomList extends AsyncTask<Void, ParseObject, Boolean> {

		private List<Classroom> classroomList;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// A non-empty saved set of class IDs limits the list to those classrooms. With no
				// set or an empty one, all classrooms of the school are loaded, in the order that
				// query returns.
				Set<String> classIDs = juniorPreferences.getClassLists();
				if (classIDs != null && !classIDs.isEmpty()) {
					classroomList = DBUtil.getClassroomForGivenClassroomIds(new ArrayList<String>(classIDs));
				} else {
					classroomList = DBUtil.getClassroomInOrderForGivenSchoolId(juniorPreferences.getSchoolID());
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// This runs on the main thread, where the adapter can be built and attached to the
			// list view.
			if (result) {
				senderListAdapter = new SelectSenderListForPaymentsAdapter(context, getLayoutInflater(),
						classroomList, null);
				senderListView.setAdapter(senderListAdapter);
			}
		}
	}
}
