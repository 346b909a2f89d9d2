/*
 * Shows the notice thread in a sticky-header list and reloads it from the database each time the
 * fragment resumes or the footer is tapped. Each reload runs GetMessages, which fetches up to
 * messageCount notices off the main thread and then, on the main thread, builds a new
 * MessageListAdapter, restores the saved scroll row and shows or hides the load-more footer. While
 * its view exists the fragment is stored in the application object's noticeFragment field, cleared
 * again in onDestroyView. The startIndex flag keeps scroll events from overwriting the saved row
 * until a load has finished.
 */
package com.quavilor.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quavilor.JuniorApplication;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.MessageListAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.model.Message;
import com.quavilor.util.DBUtil;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends Fragment {
	private StickyListHeadersListView messageListView;
	private MessageListAdapter messageListAdapter;
	private List<Message> messages = null;
	private JuniorApplication juniorApplication;
	private Button footer;
	/**
	 * -1 means no row to restore; otherwise the row scrollMyListView jumps to after a reload.
	 */
	private int selectedIndex = -1;
	/**
	 * False from onResume until a non-empty load completes; the scroll listener only records
	 * positions while it is true.
	 */
	private Boolean startIndex = false;
	/**
	 * Maximum number of notices asked for per load; starts at 50 and grows by 50 per footer tap.
	 */
	private long messageCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.query_fragment, container,
				false);
		messageListView = (StickyListHeadersListView) rootView
				.findViewById(R.id.query_list);
		this.juniorApplication = (JuniorApplication) getActivity()
				.getApplicationContext();
		this.juniorApplication.noticeFragment = this;
		selectedIndex = -1;
		messageCount = 50;

		LayoutInflater inflater1 = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because addFooterView attaches it, and added here before any
		// adapter is set.
		View view = inflater1.inflate(R.layout.message_footer, null, false);
		messageListView.addFooterView(view);
		footer = (Button) view.findViewById(R.id.loadMoreMessage);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: the first tap raises the limit from 50 to 100 and reloads the whole
				// list, not just the next 50.
				messageCount = messageCount + 50;
				updateMessage();
			}
		});
		messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// Positions at or past the end of the list, such as the footer row, are left to
				// default handling.
				if (messages == null || position >= messages.size()) {
					return false;
				}
				Message messageobject = messages.get(position);
				ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext()
						.getSystemService(getActivity().getApplicationContext().CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("text", messageobject.getValue());
				clipboard.setPrimaryClip(clip);
				Toast.makeText(getActivity().getApplicationContext(), "Copied...", Toast.LENGTH_SHORT).show();
				return true;
			}

		});
		messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				if (startIndex)
					selectedIndex = firstVisibleItem;
			}
		});
		return rootView;
	}

	public void updateMessage() {
		new GetMessages().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// After a message was sent, the saved row is dropped and the list goes back to its first
		// row.
		if (JuniorBaseActivity.messageSent) {
			selectedIndex = -1;
			messageListView.setSelection(0);
		}
		// Set before the reload so the list rebuild cannot overwrite selectedIndex through the
		// scroll listener.
		startIndex = false;
		updateMessage();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The adapter stays null until the first load has finished, hence the check.
		if (messageListAdapter != null)
			messageListAdapter.closethread();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registration made in onCreateView.
		this.juniorApplication.noticeFragment = null;
	}

	public MessageListAdapter getMessageListAdapter() {
		return messageListAdapter;
	}

	public void setMessageListAdapter(MessageListAdapter messageListAdapter) {
		this.messageListAdapter = messageListAdapter;
	}

	private void scrollMyListView() {
		if (selectedIndex >= 0) {
			messageListView.setSelection(selectedIndex);
		}
	}

	/**
	 * Only raises the limit; it takes effect on the next updateMessage call.
	 */
	public void onLoadMoreMessage(View view) {
		messageCount = messageCount + 50;
	}

	private class GetMessages extends AsyncTask<Void, ParseObject, Boolean> {
		private List<Message> loaded = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Runs on a background thread and reads messageCount as it is at that moment.
				loaded = DBUtil.getMessageforThreadId(MESSAGE_TYPE.NOTICE, messageCount);
				if (loaded != null)
					return true;
			} catch (Exception e) {
				return false;
			}
			// A null list also counts as success, so onPostExecute shows the empty-state row; only
			// an exception returns false, which leaves the list unchanged.
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// isAdded keeps getActivity from being used after the fragment was detached while the
			// load ran.
			if (isAdded() && result && !JuniorBaseActivity.isKillApp) {
				messages = loaded;
				// A user of type 2 without read permission 2 gets an empty list, which routes to
				// the permission placeholder below.
				if(JuniorBaseActivity.getApplicationUserType() == 2 && !JuniorBaseActivity.checkForReadPermission(2)){
					messages = new ArrayList<>();
				}
				if (messages != null && messages.size() > 0) {

					messageListAdapter = new MessageListAdapter(getActivity(), getActivity()
							.getApplicationContext(), getActivity()
							.getLayoutInflater(), messages);
					NoticeFragment.this.messageListView
							.setAdapter(messageListAdapter);
					// Restores the row before startIndex turns on, so the jump itself is not
					// needed to record it.
					scrollMyListView();
					startIndex = true;
					// Fewer rows than asked means nothing more is stored. Example: with limit 100,
					// 73 rows hide the footer, while 100 rows show it because more may exist.
					if (messages.size() < messageCount) {
						footer.setVisibility(View.GONE);
					} else
						footer.setVisibility(View.VISIBLE);
				} else {
					// The single placeholder row carries either the permission text or the empty
					// text, with type 7676, and long-press copies it like any message.
					messages = new ArrayList<>();
					Message messageobj = new Message();
					if(JuniorBaseActivity.getApplicationUserType() == 2 && !JuniorBaseActivity.checkForReadPermission(2)){
						messageobj.setValue("You don't have permission to read messages, please contact school admin team. ");
					}
					else {
						messageobj.setValue("No Notices yet");
					}
					messageobj.setType(7676);
					messages.add(messageobj);
					messageListAdapter = new MessageListAdapter(getActivity(),getActivity()
							.getApplicationContext(), getActivity()
							.getLayoutInflater(), messages);
					NoticeFragment.this.messageListView
							.setAdapter(messageListAdapter);
					footer.setVisibility(View.GONE);
				}
			}
		}
	}
}
