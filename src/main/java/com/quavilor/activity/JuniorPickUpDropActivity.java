/*
 * Shows and edits who may pick up a kid, along with the class start and end times and an optional
 * home location. Each resume runs PickUpDropDetails, which reads the local database on a worker
 * thread and fills the pickup list. When online, it then starts PickUpDropFromParseIfUpdated,
 * which syncs local records with the Parse "PickNDrop" class and reloads once if anything changed.
 * Adding or editing a person opens JuniorAddPickUpDropActivity. Deleting marks the server row
 * Deleted, removes it locally and reloads. The home location goes through the place picker and is
 * saved to a "KidHomeLocation" object, which the load and save tasks share through locationObject.
 */
package com.quavilor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.quavilor.R;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.gifimageview.GifImageView;
import com.quavilor.customview.swipelistview.BaseSwipeListViewListener;
import com.quavilor.customview.swipelistview.ItemAdapter;
import com.quavilor.customview.swipelistview.SwipeListView;
import com.quavilor.enums.PICK_TYPE;
import com.quavilor.listeners.JuniorPickDropListener;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.Parent;
import com.quavilor.model.PickDrop;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.JuniorUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class JuniorPickUpDropActivity extends JuniorBaseActivity implements
		JuniorPickDropListener {

	/**
	 * Request code passed to startActivityForResult for the place picker; onActivityResult only
	 * saves a location when the returned code equals it.
	 */
	int PLACE_PICKER_REQUEST = 1;

	private ItemAdapter dropAdapter;
	private ItemAdapter pickUpAdapter;

	private SwipeListView pickupSwipeListView;
	private SwipeListView dropSwipeListView;

	private RelativeLayout addPick;
	private RelativeLayout addDrop;

	private RelativeLayout pickListLayout;
	private RelativeLayout dropListLayout;
	private RelativeLayout locationLayout;

	private TextViewGotham pickTime;
	private TextViewGotham dropTime;

	private View pickLine;
	private View dropLine;
	
	private Button locationSetButton;
	
	/**
	 * Server "KidHomeLocation" row for this kid, or null if none was found. Loading fills it, and
	 * saving reuses it so a second save updates that row instead of creating another.
	 */
	private ParseObject locationObject;

	/**
	 * 24-hour clock format, so a class start converted to 08:30 shows as "08:30".
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
			Locale.getDefault());

	private TextViewGotham pickUpTitle;
	private TextViewGotham dropUpTitle;
    private TextViewGotham listHelp;
 
    private TextViewGotham closeApp;

	private Kid kid;

	private Classroom classRoom;
	private List<PickDrop> pickList;
	private List<PickDrop> dropList;
	/**
	 * Holds a PickDrop built from each parent of the kid's family; the load task appends to it on
	 * every run.
	 */
	private List<PickDrop> patentList;

	private GifImageView progressSpinner;
	
	private TextViewGotham locationName;
	
	/**
	 * Set on pause, destroy, back and close, and cleared on resume. Task callbacks and
	 * showProgress check it before touching views after the screen has gone.
	 */
	private boolean isUiClosed;
	
	/**
	 * True while the place picker is open. While it is set, onResume skips the reload, and
	 * onActivityResult clears it.
	 */
	private boolean isLocationSetting = false;
	
	/**
	 * Last place chosen in the picker, read by saveLocation on its worker thread and again in its
	 * onPostExecute.
	 */
	private Place place;

	/**
	 * Lets a list scroll inside a scrolling parent. On press the parent is asked not to steal the
	 * gesture, on release it may again, and every event is passed to the view itself and reported
	 * as consumed.
	 */
	class ListviewListenr implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Disallow ScrollView to intercept touch events.
				view.getParent().requestDisallowInterceptTouchEvent(true);
				break;

			case MotionEvent.ACTION_UP:
				// Allow ScrollView to intercept touch events.
				view.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}

			// Handle ListView touch events.
			view.onTouchEvent(event);
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pickup_drop_activity);

		pickList = new ArrayList<PickDrop>();
		dropList = new ArrayList<PickDrop>();
		patentList = new ArrayList<PickDrop>();

		pickupSwipeListView = (SwipeListView) findViewById(R.id.pickup_swipe_list);
		dropSwipeListView = (SwipeListView) findViewById(R.id.drop_swipe_list);
		addPick = (RelativeLayout) findViewById(R.id.pickup_add_row);
		addDrop = (RelativeLayout) findViewById(R.id.drop_add_row);

		pickListLayout = (RelativeLayout) findViewById(R.id.pick_time_row);
		dropListLayout = (RelativeLayout) findViewById(R.id.drop_time_row);

		pickTime = (TextViewGotham) findViewById(R.id.pick_time_value);
		dropTime = (TextViewGotham) findViewById(R.id.drop_time_value);

		pickLine = findViewById(R.id.pick_add_line);
		dropLine = findViewById(R.id.drop_add_line);

		pickUpTitle = (TextViewGotham) findViewById(R.id.pickup_add_title);
		dropUpTitle = (TextViewGotham) findViewById(R.id.drop_add_title);
		listHelp = (TextViewGotham) findViewById(R.id.pickup_list_delete_help);

		progressSpinner = (GifImageView) findViewById(R.id.progress_spinner);
		
		locationLayout  = (RelativeLayout)findViewById(R.id.locationLayout);
		locationSetButton = (Button)findViewById(R.id.locationSetButton);
		locationName = (TextViewGotham)findViewById(R.id.locationName);

		// Reads the whole loading GIF asset into a buffer sized by available() and starts the
		// spinner animation. If this fails, the trace is printed and the screen goes on without
		// the animation.
		try {
			InputStream is = getAssets().open("junior_loading_icon.gif");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			progressSpinner.setBytes(buffer);
			progressSpinner.startAnimation();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Both lists get the same swipe setup. The add-drop row and its line are then hidden, so
		// only pickups can be added from this screen.
		updateSwipeListConfiguration(pickupSwipeListView);
		updateSwipeListConfiguration(dropSwipeListView);
		addDrop.setVisibility(View.GONE);
		dropLine.setVisibility(View.GONE);

		// For user type 2, or when the parent permission to edit pickup details is disabled, the
		// screen becomes read-only: the add row is hidden, swiping is turned off on both lists,
		// and the help text and location button are hidden.
		if (getApplicationUserType() == 2 || 
				juniorPreferences.getParentPermissionsDisableEditPickupDetails()==1) {
			addPick.setVisibility(View.GONE);
			pickupSwipeListView.setSwipeMode(0);
			dropSwipeListView.setSwipeMode(0);

			pickLine.setVisibility(View.VISIBLE);
			listHelp.setVisibility(View.GONE);
			locationSetButton.setVisibility(View.GONE);
		}
		// Hidden until the load task confirms the transport feature is on.
		locationLayout.setVisibility(View.GONE);

		// The kid comes from the "kidobject" extra when present. Otherwise getSuperKid() supplies
		// it.
		Bundle bundle = getIntent().getExtras();
		Serializable serializable = bundle.getSerializable("kidobject");
		if (serializable != null) {
			this.kid = (Kid) serializable;
		}
		if(kid==null){
			kid = getSuperKid();
		}
		
		closeApp = (TextViewGotham)findViewById(R.id.pickup_btn_back);
		closeApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeThis(v);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Re-enables the location button in case a picker launch left it disabled, then reloads
		// with runUpdate true, so a server sync may follow the local load.
		isUiClosed = false;
		locationSetButton.setClickable(true);
		super.onResume();
		if(!isLocationSetting){
			new PickUpDropDetails(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.isUiClosed = true;
		finish();
	}

	public void closeThis(View v) {
		this.isUiClosed = true;
		finish();
	}

	@Override
	protected void onPause() {
		this.isUiClosed = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		this.isUiClosed = true;
		super.onDestroy();
	}

	/**
	 * Shows or hides the spinner with a View visibility constant, but does nothing once the screen
	 * is closing.
	 */
	private void showProgress(int status) {
		if (!isUiClosed) {
			if (progressSpinner != null) {
				progressSpinner.setVisibility(status);
			}
		}
	}

	/**
	 * Converts the classroom start and end times through JuniorUtil.getUTCDate and shows them as
	 * HH:mm. Each label is left unchanged when its time is null or there is no classroom.
	 */
	private void updatePickDropTime() {
		Date localTime;
		if (classRoom != null) {
			if (classRoom.getStartTime() != null) {
				localTime = JuniorUtil.getUTCDate(classRoom.getStartTime());
				pickTime.setText(timeFormat.format(localTime));
			}
			if (classRoom.getEndTime() != null) {
				localTime = JuniorUtil.getUTCDate(classRoom.getEndTime());
				dropTime.setText(timeFormat.format(localTime));
			}
		}
	}

	/**
	 * Only onListChanged acts. It closes any swiped-open row in both lists so a row does not stay
	 * open after the adapter data changes.
	 */
	class CustomBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onOpened(int position, boolean toRight) {
		}

		@Override
		public void onClosed(int position, boolean fromRight) {
		}

		@Override
		public void onListChanged() {
			pickupSwipeListView.closeOpenedItems();
			dropSwipeListView.closeOpenedItems();
		}

		@Override
		public void onMove(int position, float x) {
		}

		@Override
		public void onStartOpen(int position, int action, boolean right) {
		}

		@Override
		public void onStartClose(int position, boolean right) {
		}

		@Override
		public void onClickFrontView(int position) {
		}

		@Override
		public void onClickBackView(int position) {
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
		}

	}

	/**
	 * Sets the swipe mode and left and right actions to the given values. The left offset is 175dp
	 * in pixels, each animation lasts 500 ms, and long-press opening is off.
	 */
	private void updateSwipeListConfiguration(SwipeListView swipeListView) {
		swipeListView.setSwipeListViewListener(new CustomBaseSwipeListViewListener());
		swipeListView.setSwipeMode(3);
		swipeListView.setSwipeActionLeft(0);
		swipeListView.setSwipeActionRight(3);

		swipeListView.setOffsetLeft(convertDpToPixel(175f));
		swipeListView.setAnimationTime(500);

		swipeListView.setSwipeOpenOnLongPress(false);
	}

	/**
	 * Scales by densityDpi over the 160 dpi baseline and truncates. For example, 175dp on a 320
	 * dpi screen is 175 × 2 = 350 px, and on 480 dpi it is 525 px.
	 */
	public int convertDpToPixel(float dp) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * Needs a connection. With five or more people already listed it only shows the limit toast;
	 * with four, the editor still opens to add a fifth.
	 */
	public void addPickup(View view) {
		if (checkNetworkConnection()) {
			if(pickList!=null && pickList.size()>4){
				Toast.makeText(getApplicationContext(), "You can add up to 5 people",
						Toast.LENGTH_SHORT).show();
			}else{	
			Intent intent = new Intent(this, JuniorAddPickUpDropActivity.class);
			intent.putExtra("pickupType", PICK_TYPE.PICK.getValue());
			intent.putExtra("kidobject", kid);
			startActivity(intent);
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.check_network,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the editor in drop mode with no count limit. Its add row is hidden in onCreate.
	 */
	public void addDrop(View view) {
		if (checkNetworkConnection()) {
			Intent intent = new Intent(this, JuniorAddPickUpDropActivity.class);
			intent.putExtra("pickupType", PICK_TYPE.DROP.getValue());
			intent.putExtra("kidobject", kid);
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(),
					"Please check your internet connection", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Loads the pickup list and related data off the UI thread, then rebuilds the list on the UI
	 * thread. runUpdate decides whether a server sync is started afterwards. The sync itself
	 * reloads with false, so the chain stops after one round.
	 */
	private class PickUpDropDetails extends
			AsyncTask<Void, ParseObject, Boolean> {

		private boolean runUpdate;

		/**
		 * Filled on the worker thread and only assigned to pickList in onPostExecute, so the list
		 * the adapter uses is swapped on the UI thread.
		 */
		private List<PickDrop> loadedPickList;

		public PickUpDropDetails(boolean runUpdate) {
			this.runUpdate = runUpdate;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// Refreshes the kid and then its classroom from the local database. When the kid
				// has no classroom, the one from getSuperClassroom() is used instead.
				DBUtil.refreshKid(kid);
				if (kid.getClassroom() == null) {
					classRoom = getSuperClassroom();
				} else {
					classRoom = kid.getClassroom();
				}
				DBUtil.refreshClassroom(classRoom);
				if (kid != null) {

					loadedPickList = new ArrayList<PickDrop>();
					dropList.clear();

					List<PickDrop> parseObjects = DBUtil.getPickDrops(kid.getKidId());

					if (parseObjects != null && parseObjects.size() > 0) {
						// Keeps pick-type records until five are collected, then stops. Records of
						// any other type met before then are deleted from the local database.
						for (PickDrop obj : parseObjects) {
							if (obj.getPickUpType() == PICK_TYPE.PICK.getValue()) {

								loadedPickList.add(obj);
								if(loadedPickList.size()==5){
									break;
								}
							} else {
								DBUtil.deletePicknDrop(obj);
							}
						}
					}
					
					// The home location is fetched only when online and the transport feature flag
					// equals 1. Otherwise locationObject keeps its earlier value.
					if(checkNetworkConnection()){
						if(juniorPreferences.getfeatureTransport() == 1 ){
						locationObject  = ParseUtil.getFirstParseObject("KidHomeLocation", 
								"kidId",kid.getKidId());
						}
					}
				
					List<Parent> parentList = DBUtil.getParentsFromFamilyId(kid.getFamilyId());
					
					if(parentList!=null && parentList.size()>0){
						PickDrop pickDrop;
						for(Parent parent: parentList){
                            pickDrop = new PickDrop();
                            pickDrop.setKidId(kid.getKidId());
                            pickDrop.setName(parent.getName());
                            pickDrop.setRelation(parent.getRelation());
                            pickDrop.setPhoneNumber(parent.getPhoneNumber());
                            patentList.add(pickDrop);
						}
					}
				
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (success && loadedPickList != null) {
				pickList = loadedPickList;
			}
			// The location row becomes visible even if loading failed, as long as the transport
			// feature is on.
			if (juniorPreferences.getfeatureTransport()==1) {
				locationLayout.setVisibility(View.VISIBLE);
			} 
			showProgress(View.GONE);

			// The button reads EDIT when a saved location exists, and shows its stored name if it
			// has one; otherwise it reads SELECT.
			if(locationObject!=null){
				locationSetButton.setText("EDIT");
				if(locationObject.getString("locationName")!=null){
					locationName.setText(locationObject.getString("locationName"));
				}
			}else{
				locationSetButton.setText("SELECT");
			}
			
			if (success && !isUiClosed) {
				updatePickDropTime();
				if (pickList != null && pickList.size() > 0 && getApplicationUserType() == 1) {
					listHelp.setVisibility(View.VISIBLE);
				} else {
					listHelp.setVisibility(View.GONE);
				}
				// With records, the list height is fixed at rowHeight times the count, so every
				// row shows without the list scrolling by itself. For example, three rows of 60 px
				// make the list 180 px tall.
				if (pickList != null && pickList.size() > 0) {
					boolean isDeletableAllowed = false;
					// Only user type 1 may delete rows through the adapter, and only that type
					// gets the "Add another Pick Up" title.
					if (getApplicationUserType() == 1) {
						isDeletableAllowed = true;
						pickUpTitle.setText("Add another Pick Up");
					}

					pickUpAdapter = new ItemAdapter(JuniorPickUpDropActivity.this,
							R.layout.custom_row, pickList,JuniorPickUpDropActivity.this,isDeletableAllowed);
					
					pickupSwipeListView.setAdapter(pickUpAdapter);
					int height = getResources()
							.getDimensionPixelSize(R.dimen.rowHeight);

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							height * pickList.size());

					params.addRule(RelativeLayout.BELOW,
							pickListLayout.getId());
					pickupSwipeListView.setLayoutParams(params);
				} else {
					if (getApplicationUserType() == 1) {
						pickUpTitle.setText("Add Pick Up");
					}
					pickupSwipeListView.setAdapter(null);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

					params.addRule(RelativeLayout.BELOW,
							pickListLayout.getId());
					pickupSwipeListView.setLayoutParams(params);
				}

				// Starts the server sync only for the first load after resume. The reload the sync
				// triggers passes false, so it does not sync again.
				if (checkNetworkConnection() && runUpdate) {
					new PickUpDropFromParseIfUpdated()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new Void[] {});
				}
			} else {
				listHelp.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						"Not able to load pickup details, please try again",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Saves the picked place as a Parse GeoPoint with its name, when the place has one. It updates
	 * locationObject when one exists; otherwise it creates a new "KidHomeLocation" row for the kid
	 * and keeps it in locationObject.
	 */
	private class saveLocation
	extends AsyncTask<Void, ParseObject, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				
				
				if(place!=null){
					ParseGeoPoint geoPoint = new ParseGeoPoint();
					geoPoint.setLatitude(place.getLatLng().latitude);
					geoPoint.setLongitude(place.getLatLng().longitude);
					if(locationObject!=null){
						locationObject.put("homeLocation", geoPoint);
						if(place.getName()!=null){
							locationObject.put("locationName", place.getName());
						}
						locationObject.save();
					}else{
						ParseObject homeLocation = new ParseObject("KidHomeLocation");
						homeLocation.put("homeLocation", geoPoint);
						homeLocation.put("kidId", kid.getKidId());
						if(place.getName()!=null){
							homeLocation.put("locationName", place.getName());
						}
						homeLocation.save();
						locationObject = homeLocation;
					}
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(getApplicationContext(), "Updating Location",
					Toast.LENGTH_SHORT).show();
			if (progressSpinner != null) {	
				progressSpinner.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (progressSpinner != null) {	
				progressSpinner.setVisibility(View.GONE);
			}
			if (success) {
				locationSetButton.setText("EDIT");
				if(place.getName()!=null){
					locationName.setText(place.getName());
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Something wnt wrong while setting location, Please try again",
						Toast.LENGTH_LONG)
						.show();
			}
		}
	}
	
	/**
	 * Compares one local record with the server. The server row is fetched only for pick-type
	 * records, so any other type stays null and is deleted locally. It returns true when the local
	 * database was changed by removal or update, and false when both updatedAt values match.
	 */
	private boolean checkUpdateForGivenPickDrop(PickDrop pickDropObj)
			throws ParseException, SQLException {
		ParseObject pickDrop = null;
		try {
			if (pickDropObj.getPickUpType() == PICK_TYPE.PICK.getValue()) {
				pickDrop = ParseUtil.getParseObjectIfUpdatedOrEqual("PickNDrop", 
																pickDropObj.getPickDropId(),
																pickDropObj.getUpdatedAt());
			} 
		} catch (ParseException e) {
			//Object not found
			if (e.getCode() != 101)
				throw e;
		}
		// Null means the server row is gone, because ParseException code 101 was swallowed above,
		// or no query ran. The local copy is deleted and that counts as a change.
		if (pickDrop == null) {
			DBUtil.deletePicknDrop(pickDropObj);
			return true;
		}
		if(pickDrop.get("Deleted")!=null && pickDrop.getBoolean("Deleted")){
			DBUtil.deletePicknDrop(pickDropObj);
		}
		// Timestamps that differ cause the local row to be overwritten from the server row. For
		// example, local T1 against server T2 gives an update and true.
		if (pickDropObj.getUpdatedAt().compareTo(pickDrop.getUpdatedAt()) != 0) {
			DBUtil.updatePickDrop(pickDropObj, pickDrop);
			return true;
		}
		return false;
	}
	
	/**
	 * Pulls server records that the local database lacks. With no local record it asks for every
	 * non-deleted row of the kid; otherwise it uses lastPick's createdAt as the cutoff. Rows
	 * flagged Deleted are skipped, but any non-empty result returns true.
	 */
	private boolean checkforAnyNewRecord(PickDrop lastPick)
			throws SQLException, ParseException {
		List<ParseObject> parseObjectList = null;
		if (lastPick == null) {
			parseObjectList = ParseUtil.getParseObjects("PickNDrop",
					"KidID", kid.getKidId(), "Deleted", false);
		} else {

			parseObjectList = ParseUtil.getParseObjectsIfUpdated("PickNDrop", "KidID", kid.getKidId(),
					lastPick.getCreatedAt());
		}
		
		if (parseObjectList != null && parseObjectList.size() > 0) {
			for (ParseObject parseObject : parseObjectList) {
				if(!parseObject.getBoolean("Deleted")){
					DBUtil.insertPickDrop(parseObject);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Runs the full sync in the background. A true result means something changed locally and the
	 * list must reload; false means either nothing changed or an SQLException stopped the sync.
	 */
	private class PickUpDropFromParseIfUpdated extends
			AsyncTask<Void, ParseObject, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean success = true;
			boolean updateExists = false;
			boolean lastPickDropUpdated = false;
			try {
				// First, each local record is checked against its server row, and any single
				// change marks updateExists.
				List<PickDrop> allPickDrops = DBUtil.getPickDrops(kid.getKidId());
				for (PickDrop pickDrop : allPickDrops) {
					boolean updateExistsForGivenPidDrop;
					try {
						updateExistsForGivenPidDrop = checkUpdateForGivenPickDrop(pickDrop);
					} catch (SQLException e) {
						return false;
					}
					if (updateExistsForGivenPidDrop)
						updateExists = true;

				}
				PickDrop lastPickDrop;
				try {
					if (allPickDrops != null && allPickDrops.size() > 0) {
						// The record that sorts first under PickDrop's natural ordering is used as
						// the reference for finding newer server rows.
						Collections.sort(allPickDrops);
						lastPickDrop = allPickDrops.get(0);
						lastPickDropUpdated = checkforAnyNewRecord( lastPickDrop);
					} else {
						lastPickDropUpdated = checkforAnyNewRecord(null);
					}
				} catch (SQLException e) {
					return false;
				}
				 
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!updateExists && !lastPickDropUpdated)
				success = false;
			return success;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean success) {

			// Reloads without another sync, and only while the screen is still open.
			if (success && !isUiClosed) {
				new PickUpDropDetails(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			}
		}
	}

	/**
	 * Called from the adapter. It closes open swipe rows, then opens the editor with the record
	 * under "object" and the kid, but only when online.
	 */
	@Override
	public void onModify(PickDrop pickDrop) {
		pickupSwipeListView.closeOpenedItems();
		dropSwipeListView.closeOpenedItems();
		if (checkNetworkConnection()) {
			Intent intent = new Intent(JuniorPickUpDropActivity.this,
					JuniorAddPickUpDropActivity.class);
			intent.putExtra("object", pickDrop);
			intent.putExtra("kidobject", kid);
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), R.string.check_network,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true once the delete task has been started, before the outcome is known, and false
	 * when offline.
	 */
	@Override
	public boolean onDelete(PickDrop pickDropObject) {

		if (checkNetworkConnection()) {
			new PickDropDeleteAsynctask(pickDropObject).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			return true;
		} else {
			Toast.makeText(getApplicationContext(),
					"Please check your internet connection", Toast.LENGTH_SHORT)
					.show();
		}

		return false;
	}

	/**
	 * Deletes by setting "Deleted" to true on the server row and saving it, then removing the
	 * local copy. A local SQLException is ignored, because the server change has already been
	 * saved.
	 */
	private class PickDropDeleteAsynctask extends
			AsyncTask<Void, ParseObject, Boolean> {

		private PickDrop pickDropObject;

		public PickDropDeleteAsynctask(PickDrop pickDropObject) {
			this.pickDropObject = pickDropObject;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				if (pickDropObject != null) {
					ParseObject pickObject = ParseUtil.getParseObject("PickNDrop", pickDropObject.getPickDropId());					
					// If no server row comes back, nothing is changed and the task still reports
					// success.
					if(pickObject!=null){
						pickObject.put("Deleted", true);
						pickObject.save();
						try {
							DBUtil.deletePicknDrop(pickDropObject);
						} catch (SQLException e) {
						}
						
					}
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(View.VISIBLE);
			Toast.makeText(getApplicationContext(),
					"Deleting.., please wait for some time",
					Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			showProgress(View.GONE);
			// After a successful delete, the list reloads from the local database without a server
			// sync.
			if (success && !isUiClosed) {
				Toast.makeText(getApplicationContext(),
						"Deleted successfully...", Toast.LENGTH_SHORT)
						.show();
				new PickUpDropDetails(false).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} else {
				Toast.makeText(getApplicationContext(),
						"Not able to delete, please check your internet connection",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Disables the button and sets isLocationSetting before launching the picker. If Play services
	 * cannot provide it, both are restored so the user can try again.
	 */
	public void onclickSetLocation(View v){
		
		locationSetButton.setClickable(false);
		this.isLocationSetting = true;
	    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
	    try {
	        startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
	    } catch (GooglePlayServicesRepairableException e) {
	        e.printStackTrace();
	        locationSetButton.setClickable(true);
	        this.isLocationSetting = false;
	    } catch (GooglePlayServicesNotAvailableException e) {
	        e.printStackTrace();
	        locationSetButton.setClickable(true);
	        this.isLocationSetting = false;
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		locationSetButton.setClickable(true);
		isLocationSetting = false;
	    if (requestCode == PLACE_PICKER_REQUEST 
	            && resultCode == RESULT_OK) {
	        place = PlacePicker.getPlace(data, this);
	        String toastMsg = String.format("Place: %s", place.getName());
	        if(place!=null){
	        	// Uses the default serial executor, unlike the other tasks here, which run on the
	        	// thread pool.
	        	new saveLocation().execute();
	        }
	        isLocationSetting = false;
	    }
	}

	/**
	 * The row's PickDrop comes from the view tag. The dialog shows its name and loads its profile
	 * image through GlideUtil without caches, with profile_pic passed for both drawable arguments.
	 * If there is no tag, the dialog opens without a name or image.
	 */
	public void onClickImage(View v) {
		PickDrop pickDrop = (PickDrop) v.getTag();
		final Dialog imageDialog = new Dialog(this);
		imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		imageDialog.setContentView(R.layout.profile_image_dialog);
		TextViewGotham name = (TextViewGotham) imageDialog
				.findViewById(R.id.profile_name);
		ImageView selfie = (ImageView) imageDialog
				.findViewById(R.id.profile_image);
		ImageButton backButton = (ImageButton) imageDialog
				.findViewById(R.id.btn_back);
		if (pickDrop != null) {
			selfie.setScaleType(ImageView.ScaleType.CENTER_CROP);
			name.setText(pickDrop.getName());

			GlideUtil.loadImageWithSkipCaches(this, pickDrop.getProfileImageUrl(),
					selfie, R.drawable.profile_pic, R.drawable.profile_pic);
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageDialog.dismiss();
			}
		});
		imageDialog.show();

	}

}
