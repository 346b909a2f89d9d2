/*
 * Shows the members of the group passed in the launching intent, reads them from the local
 * database on a background task, sorts them and puts them in a swipeable sticky-header list that
 * the search box filters. Pull-to-refresh and the refresh button both start MemberListRefresh,
 * which calls GroupUtil.refreshGroup and on success reruns MemberList to reload the list. Removal
 * comes in through onDelete, passes network, permission and group-type checks, calls a Parse cloud
 * function, then deletes the local group map and reloads. The static isRefreshing flag keeps
 * refreshes from overlapping, and isUiClosed silences toasts, the spinner and the chained reload
 * once the screen is left.
 */
package com.quavilor.activity.groups;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.j256.ormlite.dao.CloseableIterator;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.JuniorKidProfileActivity;
import com.quavilor.adapter.KeyValueListAdapter;
import com.quavilor.customview.CustomRefreshView;
import com.quavilor.customview.EditTextGotham;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.gifimageview.GifImageView;
import com.quavilor.customview.stickyswipelistview.BaseSwipeStickyListViewListener;
import com.quavilor.customview.stickyswipelistview.StickyHeadersSwipeToDismissListView;
import com.quavilor.listeners.JuniorGroupRemoveListener;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.KeyValue;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GroupUtil;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * onDelete, from JuniorGroupRemoveListener, is the entry point for removing a member; the adapter
 * is built with this activity as its last argument.
 */
public class JuniorGroupMembersActivity extends JuniorBaseActivity implements JuniorGroupRemoveListener{

	private SwipeRefreshLayout RefreshLayout;
	/**
	 * Static, so it is shared by every instance of this activity and by both refresh entry points;
	 * it is set before a refresh task starts and cleared in its onPostExecute, so a second swipe
	 * or tap during a refresh is ignored.
	 */
	private static boolean isRefreshing = false;
	private CustomRefreshView groupMemberRefreshIcon;
	private StickyHeadersSwipeToDismissListView memberListView;
	private ImageButton addButton;
	private TextViewGotham swipeListDeleteHelp;
	private KeyValueListAdapter keyValueListAdapter;
	private Group group;
	private TextViewGotham title;
	private EditText searchText;
	private GifImageView progressSpinner;
	private PowerMenu dialogMenu;
	/**
	 * Set by back, the left button and destroy, and reset in onResume; checked before toasts,
	 * spinner changes and the reload that follows a refresh.
	 */
	private boolean isUiClosed=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_list_acivity);
		memberListView =(StickyHeadersSwipeToDismissListView)findViewById(R.id.member_list);
		title=(TextViewGotham)findViewById(R.id.headername);
		searchText = (EditTextGotham) findViewById(R.id.search);
		searchText.addTextChangedListener(new SearchTextWatcher());
		addButton =(ImageButton)findViewById(R.id.rightButton);
		swipeListDeleteHelp= (TextViewGotham) findViewById(R.id.group_member_delete_help);
		progressSpinner = (GifImageView) findViewById(R.id.progress_spinner);
		groupMemberRefreshIcon=(CustomRefreshView)findViewById(R.id.group_member_list_refresh_icon);

		addButton.setVisibility(View.GONE);
		swipeListDeleteHelp.setVisibility(View.GONE);

		// Reads the whole loading gif from assets into memory and starts the spinner; if reading
		// fails the trace is printed and the screen carries on without the animation.
		try {
			InputStream stream = getAssets().open("junior_loading_icon.gif");
			int size = stream.available();
			byte[] bytes = new byte[size];
			stream.read(bytes);
			stream.close();
			progressSpinner.setBytes(bytes);
			progressSpinner.startAnimation();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The group arrives under the "object" extra, the same key used when opening the
		// add-members screen.
		Serializable serializable = getIntent().getExtras().getSerializable("object");
		if(serializable!=null){
			group = (Group)serializable;
		}

		/* Adding the information to ListView for swipe interactions*/
		updateSwipeListConfiguration(memberListView);

		// The add button and delete hint become visible if any one of three conditions holds:
		// center head app, director app, or the current user owns the group; otherwise they stay
		// hidden from the earlier setVisibility calls.
		if(isCenterHeadApplication()){
			addButton.setVisibility(View.VISIBLE);
			swipeListDeleteHelp.setVisibility(View.VISIBLE);
		}
		if(isDirectorApplication()){
			addButton.setVisibility(View.VISIBLE);
			swipeListDeleteHelp.setVisibility(View.VISIBLE);
		}
		if(group.getOwnerId().equals(getCurrentUserId())){
			addButton.setVisibility(View.VISIBLE);
			swipeListDeleteHelp.setVisibility(View.VISIBLE);
		}

		RefreshLayout = (SwipeRefreshLayout)findViewById(R.id.groupMemberRefreshLayout);
		// Without a network the pull spinner is stopped at once; if a refresh is already running,
		// the swipe is ignored.
		RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				if (checkNetworkConnection()) {
					if (!isRefreshing) {
						RefreshLayout.setRefreshing(true);
						isRefreshing = true;
						(new MemberListRefresh(JuniorGroupMembersActivity.this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
					RefreshLayout.setRefreshing(false);
				}
			}
		});

		memberListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only while the first row is at the top, so a downward
				// swipe mid-list scrolls instead of refreshing.
				RefreshLayout.setEnabled((firstVisibleItem == 0));
			}
		});
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}

	/**
	 * Center heads and directors get swipe mode 2 and everyone else mode 0; the right offset is
	 * 275dp converted to pixels for this screen.
	 */
	private void updateSwipeListConfiguration(StickyHeadersSwipeToDismissListView listView){
		listView.setSwipeListViewListener(new CustomBaseSwipeListViewListener());
		if(isCenterHeadApplication()|| isDirectorApplication() ){
			listView.setSwipeMode(2);
		}else{
			listView.setSwipeMode(0);
		}
		listView.setSwipeActionLeft(0);
		listView.setSwipeActionRight(3);
		int ofSet = convertDpToPixel(275);
		listView.setOffsetRight(ofSet);
		listView.setAnimationTime(500);
		listView.setSwipeOpenOnLongPress(false);
	}
	
	public int convertDpToPixel(float dp){
		// Scale is densityDpi over the 160 default; at 480 dpi the scale is 3.0, so 275dp gives
		// 825 px, with the fraction dropped by the int cast.
		float pixelAspectRatio = getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		int px = (int)(dp * pixelAspectRatio);
		return px;
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Clearing the search fires SearchTextWatcher, which resets any existing adapter's filter
		// to the empty string.
		isUiClosed = false;
		searchText.setText("");
		if(group != null){
			title.setText(group.getName());
			(new MemberList()).execute();
		}
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		isUiClosed = true;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		isUiClosed = true;
	}

	
	public void rightButtonClicked(View view){
		// Permission code 8 is the same check used for adding members, opening a child profile and
		// deleting members.
		if(checkForWritePermission(8)) {
			Intent intent = new Intent(this, JuniorAddGroupMembersActivity.class);
			intent.putExtra("object", group);
			startActivity(intent);
		}else{
			readAlertDialog("You don't have permission to add Group Members, please contact school admin team. ");
		}
	}

   public void leftButtonClicked(View view){
		isUiClosed = true;
	    finish();
	}
	
	public void refreshButtonClicked(View view){
		if (checkNetworkConnection()) {
			if (!isRefreshing) {
				isRefreshing = true;
				groupMemberRefreshIcon.showRefresh();
				(new MemberListRefresh(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}
	
	class CustomBaseSwipeListViewListener extends BaseSwipeStickyListViewListener {

		@Override
		public void onClickFrontView(int position) {
			int truePosition=0;
			// the list shows two rows per item
			truePosition = position/2;
			// For example, a tap on position 5 maps to adapter item 2.
			KeyValue clickedItem = (KeyValue) keyValueListAdapter.getItem(truePosition);
			// Teacher rows open nothing; other rows open a profile only when their key resolves to
			// a Kid in the local database.
			if(clickedItem.getType().equals("Teacher"))return;
			Kid kid = DBUtil.getKid(clickedItem.getKey());
			if(kid != null){
				if(checkForWritePermission(8)){
					Intent intent = new Intent(JuniorGroupMembersActivity.this,JuniorKidProfileActivity.class);
					intent.putExtra("kidobject",kid);
					startActivity(intent);
				}else{
					readAlertDialog("You don't have permission to access child details, please contact school admin team. ");
				}
			}
		}
		
		@Override
		public void onClickBackView(int position) {
		}

		@Override
		public void onOpened(int position, boolean toRight) {
		}

		@Override
		public void onClosed(int position, boolean fromRight) {
		}
		
		@Override
		public void onListChanged() {
			// Closes swiped-open rows when the data changes, so an open row is not left over a
			// different item.
			memberListView.closeOpenedItems();
		}

		@Override
		public void onMove(int position, float x) {
		}

		@Override
		public void onStartClose(int position, boolean right) {
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
		}
	}


	/**
	 * Builds the member list from the group's maps on a background thread; the result is true only
	 * when at least one member exists, and loadFailed separates an exception from an empty group.
	 */
	private class MemberList extends AsyncTask<Void, ParseObject, Boolean> {

		private List<KeyValue> keyValues;
		private boolean loadFailed = false;

        @Override 
		protected Boolean doInBackground(Void... arg0) {
			if(group == null)return false;
			try {
				// Refreshing the group first makes its group-map collection reflect the database
				// after a delete or a server refresh.
				DBUtil.refreshGroup(group);
				keyValues = new ArrayList<KeyValue>();
				CloseableIterator<GroupMap> iterator = group.getGroupMaps().closeableIterator();
				while (iterator.hasNext()) {
					GroupMap groupMap = iterator.next();
					KeyValue keyvalue =new KeyValue(groupMap.getUserId(),groupMap.getUserName(),groupMap.getType());
					keyValues.add(keyvalue);
				}
				if(keyValues != null && keyValues.size() > 0) {
					// Sorted by KeyValue's natural ordering before display.
					Collections.sort(keyValues);
					return true;
				}
			}catch(Exception e){
				e.printStackTrace();
				loadFailed = true;
			}
			return false;
		}

		@Override 
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override 
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On an error the list already on screen is kept as it is.
			if(loadFailed){
				displayToast("Could not load group members.");
				return;
			}
			if(result){
				keyValueListAdapter = new KeyValueListAdapter(JuniorGroupMembersActivity.this, getLayoutInflater(), keyValues,JuniorGroupMembersActivity.this);
				memberListView.setAdapter(keyValueListAdapter);
				if(isCenterHeadApplication() || isDirectorApplication()) {
					swipeListDeleteHelp.setVisibility(View.VISIBLE);
				}
			}else{
				// An empty group clears the current adapter, so removing the last member empties
				// the list, and hides the delete hint.
				if(keyValueListAdapter != null){
					keyValueListAdapter.clear();
					keyValueListAdapter.notifyDataSetChanged();
				}
				swipeListDeleteHelp.setVisibility(View.GONE);
			}
		}
	}
	
	private class MemberListRefresh extends AsyncTask<Void, ParseObject, Boolean> {

		/**
		 * Held weakly so a finished activity can be collected while the network refresh is still
		 * running.
		 */
		private WeakReference<JuniorGroupMembersActivity> juniorGroupMembersActivityWeakReference=null;

		private MemberListRefresh(JuniorGroupMembersActivity juniorGroupMembersActivity){
			juniorGroupMembersActivityWeakReference = new WeakReference<JuniorGroupMembersActivity>(juniorGroupMembersActivity);
		}

        @Override 
		protected Boolean doInBackground(Void... arg0) {
			try { 
				// Any exception from the refresh counts as failure, and no reload follows.
				GroupUtil.refreshGroup(group);
			}catch(Exception e){
				return false;
			}
			return true;
		}
        
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override 
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(juniorGroupMembersActivityWeakReference.get() != null){
				JuniorGroupMembersActivity currentActivity= juniorGroupMembersActivityWeakReference.get();
				// The refresh icon, pull spinner and flag are reset whatever the result, so
				// another refresh can start; the list reloads only on success while the screen is
				// still open.
				currentActivity.groupMemberRefreshIcon.setVisibility(View.GONE);
				RefreshLayout.setRefreshing(false);
				isRefreshing = false;
				if(result && !currentActivity.isUiClosed){
					(new MemberList()).execute();
				}
			}
		}
	}

	private class SearchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Lowercased with the default locale before filtering; before the first load the
			// adapter is null and typing does nothing.
			String text = searchText.getText().toString().toLowerCase(Locale.getDefault());
			if(keyValueListAdapter !=null ) {
				keyValueListAdapter.filter(text);
			}
		}
	}

	/**
	 * Toasts are dropped once the screen has been closed.
	 */
	private void displayToast(final String text){
		if(!isUiClosed)
			Toast.makeText(this,text, Toast.LENGTH_SHORT).show();
	}

	private void showProgress(final int visibility){
		if((!isUiClosed) && progressSpinner != null){
			progressSpinner.setVisibility(visibility);
		}
	}

	@Override
	public void onDelete(Object object) {

		if(object instanceof KeyValue){
			if(checkNetworkConnection()){
				KeyValue keyvalue = null;
				if(object != null){
					keyvalue = (KeyValue) object;
					if(checkForWritePermission(8)){
						// Only group types 0 and 1 allow member removal; a group of type 2, for
						// example, gets the system-group alert instead.
						if(group.getType()>1){
							readAlertDialog("This is system generated group, you can not delete this Group members");
						}else{
							deleteUserIdsToParseAndDatabase(keyvalue);
						}
					}else{
						readAlertDialog("You don't have permission to delete Group members, please contact school admin team. ");
					}
				}
			}else{
				displayToast(getApplicationContext().getString(R.string.check_network));
			}
		}
	}

	/**
	 * Sends the single user id as a list, with the group id and the school's branch id, to the
	 * cloud function; on success it removes the local map and reloads, and on any failure it shows
	 * a failure toast and closes the screen.
	 */
	private void deleteUserIdsToParseAndDatabase(final KeyValue keyValue){
		showProgress(View.VISIBLE);
		displayToast(getApplicationContext().getString(R.string.group_update_started));
		List<String> userIds = new ArrayList();
		userIds.add(keyValue.getKey());
		Map<String, Object> map = new HashMap<>();
		map.put("groupId", group.getGroupId());
		map.put("userIds", userIds);
		map.put("schoolId", getSuperSchool().getBranchId());
		ParseCloud.callFunctionInBackground("function_removeUsersForGroupId", map,
				new FunctionCallback<Object>() {
					@Override
					public void done(Object dummy, ParseException e) {
						// The spinner is hidden before either outcome is handled.
						showProgress(View.GONE);
						if (e == null) {
							displayToast(getApplicationContext().getString(R.string.group_updated_successfully));

							try{
								String userId = keyValue.getKey();
								// The local row is deleted only after the server call succeeds, so
								// the database stays in step with the server.
								DBUtil.deleteGroupMap(group,userId);
								(new MemberList()).execute();
							}catch (SQLException ex){
								// A local delete failure is treated like a server failure and
								// closes the screen.
								displayToast(getApplicationContext().getString(R.string.group_update_failure));
								finish();
							}
						} else {
							displayToast(getApplicationContext().getString(R.string.group_update_failure));
							finish();
						}
					}
				});
	}

	public void readAlertDialog(final String message) {

		// The dialog takes 70% of getWidth(); a width of 1080 gives 756.
		int width = (int) (getWidth() * 0.70);
		dialogMenu = new PowerMenu.Builder(this)
				.setFooterView(R.layout.layout_dialog_footer)
				.setAnimation(MenuAnimation.SHOW_UP_CENTER)
				.setMenuRadius(10f)
				.setMenuShadow(10f)
				.setWidth(width)
				.setSelectedEffect(false)
				.build();

		if (dialogMenu.isShowing()) {
			dialogMenu.dismiss();
		} else {
			final View dummy_view = (View) findViewById(R.id.group_member_list_layout);

			final View footerView = dialogMenu.getFooterView();
			View div = footerView.findViewById(R.id.divider_line);
			final TextView yes_button = (TextView) footerView.findViewById(R.id.textView_yes);
			final TextView no_button = (TextView) footerView.findViewById(R.id.textView_no);
			final TextView dialog_message = (TextView) footerView.findViewById(R.id.dialog_message);
			// Hiding the divider and the no button turns the two-button footer into a single OK
			// acknowledgement.
			div.setVisibility(View.GONE);
			no_button.setVisibility(View.GONE);
			dialog_message.setText(message);
			yes_button.setText("OK");
			// Anchored to the root layout, so the dialog appears centered over the whole screen.
			dialogMenu.showAtCenter(dummy_view);
			yes_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// OK only dismisses the dialog; no other action follows.
					dialogMenu.dismiss();
				}
			});
		}
	}

}
