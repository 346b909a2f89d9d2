/*
 * Shows a pick-one list of strings in a dialog placed at the top-right of the screen and reports
 * the chosen string to an ObjectIdListener. The caller supplies the title and the strings through
 * the constructor and registers the listener. onCreate then builds the adapter through senderList.
 * Tapping a row passes that string on and closes the dialog.
 */
package com.quavilor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quavilor.R;
import com.quavilor.adapter.StringListAdapter;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.listeners.ObjectIdListener;
import com.quavilor.preferences.JuniorPreferences;

import java.util.List;

public class StringListDialog extends Dialog {

	private ListView senderListView;
	private StringListAdapter stringListAdapter;
	private static final String MyPREFERENCES = "MyPrefs";
	private static JuniorPreferences juniorPreferences;
	/**
	 * Always replaced by the constructor argument, since the only constructor assigns it.
	 */
	private String dialogTitle = "Click to select";
	private List<String> strings;
	private Context context;
	private ImageButton leftButton;
	private View triangle;
	private View triangle2;

	public StringListDialog(String dialogTitle, final Context context,
			List<String> strings) {
		super(context);
		this.context = context;
		this.dialogTitle = dialogTitle;
		this.strings = strings;
		// A ColorDrawable of 0 makes the window background fully transparent. A failure here is
		// printed and the constructor carries on.
		try {
			this.getWindow()
					.setBackgroundDrawable(new ColorDrawable(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Window window = this.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		// Top-right gravity places the window against the upper-right corner instead of the
		// centre.
		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		window.setAttributes(wlp);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.filter_dialog);
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		juniorPreferences = new JuniorPreferences(sharedPreferences);
		senderListView = (ListView) findViewById(R.id.sender_list);
		triangle = (View) findViewById(R.id.triangle);
		triangle2 = (View) findViewById(R.id.triangle_2);

		final TextViewGotham headerName = (TextViewGotham) findViewById(R.id.headername);

		headerName.setText(dialogTitle);
		ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The close button is hidden, and of the two pointer views only triangle_2 stays visible.
		leftButton.setVisibility(View.GONE);
		triangle.setVisibility(View.INVISIBLE);
		triangle2.setVisibility(View.VISIBLE);

		senderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Object object = StringListDialog.this.stringListAdapter
							.getItem(position);
					if (object != null) {
						if (mDialogResult != null) {
							// The reported value is read from the caller's list by position, not
							// from the adapter item, which is only checked for null. The two match
							// as long as the adapter keeps the list's order.
							mDialogResult.listViewCallback(strings.get(position));
						}
						StringListDialog.this.dismiss();
					}
				} catch (Exception e) {

				}
			}
		});

		senderList();
	}

	private ObjectIdListener mDialogResult;

	public void setDialogResult(ObjectIdListener dialogResults) {
		mDialogResult = dialogResults;
	}

	public void senderList() {
		try {
			stringListAdapter = new StringListAdapter(context,
					this.getLayoutInflater(), strings);

			senderListView.setAdapter(stringListAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
