/*
 * Shows a school's expenses from the local database in a list filtered by one of three tabs
 * (recent, this month, all), and refreshes that database from Parse in the background. onCreate
 * wires the tabs and pull-to-refresh, then starts a GetExpanseListFromParse sync. onResume and
 * each tab click call getExpenseList, which rebuilds expenseList through
 * getExpanseForSelectionType and shows it, starting a sync when the result is empty. The sync
 * writes expenses, categories, suppliers, tax slabs, tags and tag maps into SQL, and on success
 * rebuilds the list for the current selectedType. Add and copy actions pass permission check 9, or
 * else show a single-button PowerMenu alert.
 */
package com.quavilor.activity.expense;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.ExpenseListAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.model.Expense;
import com.quavilor.util.DBUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class JuniorExpenseListActivity extends JuniorBaseActivity{

	private MyCustomProgressDialog progressDialog;
	private List<Expense> expenseList;
	private ListView expenseListView;
	private ExpenseListAdapter expenseListAdapter;
	private SwipeRefreshLayout RefreshLayout;
	/**
	 * Static, so it is shared by every instance of this screen; it stops a second swipe from
	 * starting a sync while one is running, and only onPostExecute clears it. Syncs started from
	 * onCreate or getExpenseList neither check nor set it.
	 */
	private static boolean isRefreshing = false;

	private TextView recentTv, monthTv, allTv;
	/**
	 * Tab codes; selectedType holds one of them and starts as recent (1), which matches the tab
	 * highlighted in onCreate.
	 */
	private int resentType = 1, monthType = 2, allType = 3;
	private int selectedType = 1;
	private PowerMenu dialogMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_junior_expense_list);
		
		progressDialog = new MyCustomProgressDialog(this, "Please wait...");
		try {
			progressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		expenseListView = (ListView)findViewById(R.id.expense_list);
		
		recentTv = (TextView)findViewById(R.id.pendingTv);
		monthTv = (TextView)findViewById(R.id.progressTv);
		allTv = (TextView)findViewById(R.id.completedTv);
		
		RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.RefreshLayout);
		RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Offline, the spinner that the swipe gesture turned on is switched off at once,
				// because no task will run to clear it.
				if(checkNetworkConnection()){
					if(!isRefreshing){
						RefreshLayout.setRefreshing(true);
						isRefreshing = true;
						new GetExpanseListFromParse().execute();
					}
				}else{
					  Toast.makeText(getApplicationContext(), R.string.check_network,
					  Toast.LENGTH_SHORT).show();
					  RefreshLayout.setRefreshing(false);
				}
			}
		});

		
		
		// Highlights the recent tab to match the initial selectedType of 1.
		recentTv.setBackgroundResource(R.drawable.option_bar_left_green);
		recentTv.setTextColor(getResources().getColor(R.color.white));

		recentTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickOption(v);
			}
		});

		monthTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickOption(v);
			}
		});

		allTv.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onClickOption(v);
		}
		});
		          
		// Each creation syncs from Parse; onResume runs after this and reads the local database,
		// so cached rows appear before the sync ends.
		new GetExpanseListFromParse().execute();
	}

	/**
	 * Resets all three tabs, highlights the tapped one, records its type and reloads from the
	 * local database; a view with any other id leaves no tab highlighted and selectedType
	 * unchanged.
	 */
	public void onClickOption(View view) {
		clearOptionBar();
		int id = view.getId();
		if (id == R.id.pendingTv) {
			recentTv.setBackgroundResource(R.drawable.option_bar_left_green);
			recentTv.setTextColor(getResources().getColor(R.color.white));
			selectedType = resentType;
		} else if (id == R.id.progressTv) {
			// The middle tab takes a plain colour instead of a drawable, which is why
			// clearOptionBar resets it with setBackgroundColor(0).
			monthTv.setBackgroundColor(getResources().getColor(R.color.payment_green));
			monthTv.setTextColor(getResources().getColor(R.color.white));
			selectedType = monthType;
		} else if (id == R.id.completedTv) {
			allTv.setBackgroundResource(R.drawable.option_bar_right_green);
			allTv.setTextColor(getResources().getColor(R.color.white));
			selectedType = allType;
		}
		getExpenseList();
	}

	public void clearOptionBar() {
		recentTv.setBackgroundResource(0);
		monthTv.setBackgroundColor(0);
		allTv.setBackgroundResource(0);

		recentTv.setTextColor(getResources().getColor(R.color.black));
		monthTv.setTextColor(getResources().getColor(R.color.black));
		allTv.setTextColor(getResources().getColor(R.color.black));
	}
	@Override
	protected void onResume() {
		super.onResume();
		getExpenseList();
	}

	/**
	 * When the filtered list is empty or null, the adapter is cleared and a Parse sync starts; its
	 * onPostExecute fills the list again. An empty month result triggers the sync too.
	 */
	private void getExpenseList() {
		try{
			getExpanseForSelectionType();
			if(expenseList != null && expenseList.size()>0){
				expenseListAdapter = new ExpenseListAdapter(
						getApplicationContext(), getLayoutInflater(),
						expenseList);
				expenseListView.setAdapter(expenseListAdapter);
			}else{			
				expenseListView.setAdapter(null);
				new GetExpanseListFromParse().execute();				
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the detail screen for the row at position, passing that expense's objectId; position
	 * must be a valid index into the current expenseList.
	 */
	private void navigateToExpense(int position) {
		Intent addExpense = new Intent(this, JuniorExpenseDetailActivity.class);
		addExpense.putExtra("objectId", expenseList.get(position).getExpanseObjectId());
		startActivity(addExpense);
	}

	/**
	 * @param view
	 * Navigate to Activity to create a copy of an existing expense
	 */
	public void onClickCopyExpense(View view) {	
		// The tapped view's tag must hold an Expense; the add screen receives its objectId with
		// isEdit false, unlike an edit.
		Expense editExpense = (Expense) view.getTag();
		if(checkForWritePermission(9)){
			Intent editIntent = new Intent(this, JuniorExpenseAddingActivity.class);
			editIntent.putExtra("objectId", editExpense.getExpanseObjectId());
			editIntent.putExtra("isEdit", false);
			startActivity(editIntent);
		}else{
			readAlertDialog("You don't have permission to create an Expense, please contact school admin team. ");
		}									
	}

	/**
	 * @param view
	 * Close this screen
	 */	
	public void goBack(View view) { 
		finish();
	}


	public void onClickAddNewExpense(View v) {
		if(checkForWritePermission(9)){
			Intent addExpense = new Intent(this, JuniorExpenseAddingActivity.class);
			startActivity(addExpense);
		}else{
			readAlertDialog("You don't have permission to create an Expense, please contact school admin team. ");
		}		
	}
	
	/**
	 * Builds a new PowerMenu on each call, 70% of getWidth() wide (a width of 1080 gives 756), and
	 * centres it over expense_list_layout. The divider and "no" button are hidden, so only OK
	 * shows, and it dismisses the menu.
	 */
	public void readAlertDialog(String message) {
		int width = (int) (JuniorExpenseListActivity.getWidth() * 0.7);
		dialogMenu = new PowerMenu.Builder(this)
				.setFooterView(R.layout.layout_dialog_footer)
				.setAnimation(MenuAnimation.SHOW_UP_CENTER)
				.setMenuRadius(10f).setMenuShadow(10f).setWidth(width)
				.setSelectedEffect(false).build();

		if (dialogMenu.isShowing()) {
			dialogMenu.dismiss();
			return;
		}
		View expenseSreen = findViewById(R.id.expense_list_layout);
		View dialogView = dialogMenu.getFooterView();
		View dividerLine = (View) dialogView.findViewById(R.id.divider_line);
		TextView yes = (TextView) dialogView.findViewById(R.id.textView_yes);
		TextView no = (TextView) dialogView.findViewById(R.id.textView_no);
		TextView dialog_message = (TextView) dialogView
				.findViewById(R.id.dialog_message);
		dividerLine.setVisibility(View.GONE);
		no.setVisibility(View.GONE);
		dialog_message.setText(message);
		yes.setText("OK");
		dialogMenu.showAtCenter(expenseSreen);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogMenu.dismiss();
			}
		});

	}
	
	/**
	 * expenseList is always replaced by a new list first, so an SQL error or an empty school query
	 * leaves it empty. Recent takes the first ten rows in database order: 25 rows give indexes 0
	 * to 9, 7 rows give all 7.
	 */
	public void getExpanseForSelectionType(){
		List<Expense> sTypeExpense = new ArrayList<Expense>();
		try {
			expenseList = new ArrayList<Expense>();
			sTypeExpense = DBUtil.getExpenseListFromDB("schoolId", juniorPreferences.getSchoolID());
			if(sTypeExpense != null && sTypeExpense.size()>0){
				if(selectedType == resentType){
					// recent shows at most the first ten expenses
					if(sTypeExpense.size()>9){
						for(int i=0; i<10; i++){  
							expenseList.add(sTypeExpense.get(i));
						}
					}else{
						expenseList.addAll(sTypeExpense);
					}
				}else if(selectedType == allType){
					expenseList.addAll(sTypeExpense);
				}else if(selectedType == monthType){
					Calendar cal = Calendar.getInstance();
					// The month filter runs its own query for the current date, but only when the
					// school-wide query found rows; the result replaces expenseList and may be
					// null, which callers check.
					expenseList = DBUtil.GetExpenseForMonth(cal, juniorPreferences.getSchoolID());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The task parameters are unused. Expenses are fetched by institute id for the director app,
	 * otherwise by school id, falling back to the super school's branch id when the school id is
	 * null. The five later steps always use the school and institute ids. The task returns true
	 * only if every step finishes; the first ParseException or SQLException skips the rest.
	 */
	public class GetExpanseListFromParse extends AsyncTask<ParseObject, ParseObject, Boolean> {

		@Override
		protected Boolean doInBackground(ParseObject... params) {
			try {
				if (isDirectorApplication()) {
					DBUtil.getExpanseParseAndAddInSQL(juniorPreferences.getInstituteId());
				} else if (juniorPreferences.getSchoolID() != null) {
					DBUtil.getExpanseParseAndAddInSQL(juniorPreferences.getSchoolID());
				} else {
					DBUtil.getExpanseParseAndAddInSQL(getSuperSchool().getBranchId());
				}

				DBUtil.getExpanseCategoryFromParseAndAddInSQL(juniorPreferences.getSchoolID(), juniorPreferences.getInstituteId());
				DBUtil.getExpanseSupplierFromParseAndAddInSQL(juniorPreferences.getSchoolID(), juniorPreferences.getInstituteId());
				DBUtil.getTaxSlabFromParseAndAddInSQL();
				DBUtil.getExpenseTagsFromParseAndAddInSQL(juniorPreferences.getSchoolID(), juniorPreferences.getInstituteId());
				DBUtil.getExpenseTagMapFromParseAndAddInSQL(juniorPreferences.getSchoolID());
				return true;
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog.isAnimating()) {
				progressDialog.dismiss();
			}
			// Clears the swipe spinner and the static guard whatever the result, so the next pull
			// can sync.
			if(isRefreshing){
				RefreshLayout.setRefreshing(false);
				isRefreshing = false;
			}
			// On failure the list is left as it was. On success, unlike getExpenseList, an empty
			// result neither clears the adapter nor starts another sync, so a server with no
			// expenses does not cause repeated syncs.
			if (result) {
				try {
					getExpanseForSelectionType();
					if(expenseList != null && expenseList.size()>0){
						expenseListAdapter = new ExpenseListAdapter(
								getApplicationContext(), getLayoutInflater(),
								expenseList);
						expenseListView.setAdapter(expenseListAdapter);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
