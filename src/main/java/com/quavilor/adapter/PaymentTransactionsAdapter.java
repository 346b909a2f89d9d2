/*
 * Builds one list row per payment transaction held as a ParseObject, showing date, amount, type
 * and verification status, and gives each row an options popup whose entries depend on status,
 * transaction type, user type and payment permission. Choosing an entry sends the row's object, an
 * action code (1 Verify, 2 Cancel, 3 Deposit Details) and the position to the TransactionListener
 * stored by either setter. With allTransactions on, each row also looks up its invoice, kid and
 * classroom in the local database to show the invoice number and child. Each getView inflates a
 * fresh row, and the options button's visibility is set by several checks in sequence, the later
 * ones overriding earlier ones.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.payments.JuniorPaymentAllTransactionsActivity;
import com.quavilor.activity.payments.JuniorPaymentTransactionsActivity;
import com.quavilor.customview.ButtonGotham;
import com.quavilor.listeners.TransactionListener;
import com.quavilor.model.Classroom;
import com.quavilor.model.Invoice;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.parse.ParseObject;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class PaymentTransactionsAdapter extends ArrayAdapter<ParseObject> {

	private LayoutInflater layoutInflater;
	private Context context;
	private List<ParseObject> list;
	private String CurrencyCode;
	private TransactionListener onItemClickListener;
	/**
	 * Fixed at construction; when true, each row adds invoice and child details under the date.
	 */
	private boolean allTransactions = false;

	public PaymentTransactionsAdapter(Context context,
			LayoutInflater layoutInflater, List<ParseObject> list,
			boolean allTransactions) {
		super(context, R.layout.transaction_item, list);
		this.layoutInflater = layoutInflater;
		this.context = context;
		this.list = list;
		this.allTransactions = allTransactions;
		CurrencyCode = JuniorBaseActivity.GetCurrencySymbol(context,
				JuniorBaseActivity.getSuperSchool().getCountryCode(), true);
	}

	/**
	 * Both setters store into the same field, so the one called last decides who receives menu
	 * actions, and each activity must implement TransactionListener.
	 */
	public void setOnItemClickListenerAll(
			JuniorPaymentAllTransactionsActivity onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnItemClickListener(
			JuniorPaymentTransactionsActivity onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Log.d("POSITION", "Position : " + position);

		// For positions past the end of the list, convertView is returned unchanged instead of
		// building a row.
		if (list.size() > position) {

			ParseObject object = list.get(position);

			DateFormat dateFormat = android.text.format.DateFormat
					.getDateFormat(context.getApplicationContext());

			View rowView = layoutInflater.inflate(R.layout.transaction_item,
					parent, false);

			// configure view holder
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.transactionAmountTv = (TextView) rowView
					.findViewById(R.id.transactionAmountTv);
			viewHolder.transactionDateTv = (TextView) rowView
					.findViewById(R.id.transactionDateTv);
			viewHolder.transactionCommentTv = (TextView) rowView
					.findViewById(R.id.transactionCommentTv);
			viewHolder.transactionTypeTv = (TextView) rowView
					.findViewById(R.id.transactionTypeTv);
			viewHolder.transactionVerification = (ButtonGotham) rowView
					.findViewById(R.id.transactionVerification);
			viewHolder.optionsButton = (ImageButton) rowView
					.findViewById(R.id.transaction_delete);
			viewHolder.itemViewContainer = (RelativeLayout) rowView
					.findViewById(R.id.itemViewContainer);

			rowView.setTag(viewHolder);

			viewHolder.optionsButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The tag holds this row's ParseObject and is set when the row is filled
					// below.
					final ParseObject transaction = (ParseObject) v.getTag();

					PopupMenu transactionMenu = new PopupMenu(
							PaymentTransactionsAdapter.this.getContext(), v);

					// Status 2 is shown as verified, and then only cash and cheque transactions
					// get a Deposit Details entry. Type matching ignores case, so "CASH" also
					// matches.
					if (transaction.get("status") != null
							&& transaction.getNumber("status").intValue() == 2) {

						if (transaction.get("transactionType") != null
								&& (transaction.getString("transactionType")
										.equalsIgnoreCase("Cash") || transaction
										.getString("transactionType")
										.equalsIgnoreCase("cheque"))) {

							transactionMenu.getMenu().add(Menu.FIRST, 3, 1,
									"Deposit Details");

						}

					} else if (transaction.get("status") == null
							|| transaction.getNumber("status").intValue() == 0
							|| transaction.getNumber("status").intValue() == 1) {

						if (JuniorBaseActivity.getApplicationUserType() == 2
								&& JuniorBaseActivity
										.checkForAdminPermissionForPayment(11)) {

							transactionMenu.getMenu().add(Menu.FIRST, 1, 1,
									"Verify");

							if (transaction.get("transactionType") != null
									&& (transaction.getString("transactionType")
											.equalsIgnoreCase("Cash")
											|| transaction
													.getString("transactionType")
													.equalsIgnoreCase("cheque") || transaction
											.getString("transactionType")
											.equalsIgnoreCase("online"))) {

								transactionMenu.getMenu().add(Menu.FIRST, 2,
										1, "Cancel");

								transactionMenu.getMenu().add(Menu.FIRST, 3,
										1, "Deposit Details");

							}

						} else {

							if (transaction.get("transactionType") != null
									&& (transaction.getString("transactionType")
											.equalsIgnoreCase("Cash") || transaction
											.getString("transactionType")
											.equalsIgnoreCase("cheque"))) {

								transactionMenu.getMenu().add(Menu.FIRST, 3,
										1, "Deposit Details");

							}
						}

					}

					transactionMenu.show();

					transactionMenu
							.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								public boolean onMenuItemClick(MenuItem item) {

									// Menu item ids match the action code passed on, so adding an
									// entry needs a matching id and branch.
									if (item.getItemId() == 1) {

										// Sends the object and position stored in this row's
										// holder, which are filled in below before the row is
										// returned.
										onItemClickListener.onClickListener(
												viewHolder.object, 1,
												viewHolder.position);

									} else if (item.getItemId() == 2) {

										onItemClickListener.onClickListener(
												viewHolder.object, 2,
												viewHolder.position);

									} else if (item.getItemId() == 3) {

										onItemClickListener.onClickListener(
												viewHolder.object, 3,
												viewHolder.position);
									}
									return true;
								}
							});

				}
			});

			// fill data
			ViewHolder holder = (ViewHolder) rowView.getTag();

			// These two fields are what the popup handlers send to the listener.
			holder.object = object;
			holder.position = position;

			holder.optionsButton.setTag(object);
			holder.transactionVerification.setTag(object);

			if (JuniorBaseActivity.getApplicationUserType() == 1) {
				holder.optionsButton.setVisibility(View.GONE);
			} else {
				holder.optionsButton.setVisibility(View.VISIBLE);
			}

			// paidDate takes precedence over the creation date; if both are null the date text is
			// left as inflated.
			Date date = object.getCreatedAt();
			if (object.get("paidDate") != null) {
				date = object.getDate("paidDate");
			}

			if (date != null) {
				holder.transactionDateTv.setText("Transaction Date: "
						+ dateFormat.format(date));
			}
			// The amount follows the symbol with no space and is printed through Number's
			// toString.
			holder.transactionAmountTv.setText("Transaction Amount: "
					+ CurrencyCode
					+ object.getNumber("amount"));
			holder.transactionTypeTv.setText("Transaction Type: "
					+ object.getString("transactionType"));

			// Alpha is reset on every row and lowered only for deleted transactions further down.
			holder.itemViewContainer.setAlpha(1f);

			if (this.allTransactions) {

				String invoiceId = object.getString("invoiceId");

				if (invoiceId != null) {

					try {
						Invoice invoice = DBUtil.getInvoiceFromDB("objectId",
								invoiceId);

						if (invoice != null) {

							// Each extra line is appended to the date view, giving the date, the
							// invoice number and "Name: ...(class)" on separate lines. A
							// SQLException stops further lines but keeps those already appended.
							holder.transactionDateTv.append("\n");
							holder.transactionDateTv.append("Invoice #: "
									+ invoice.getInvoiceNumber());

							if (invoice.getInvoiceRecipientId() != null) {

								Kid kid = DBUtil.getKid(invoice
										.getInvoiceRecipientId());
								if (kid != null) {

									holder.transactionDateTv.append("\n");
									holder.transactionDateTv.append("Name: "
											+ kid.getName());

									Classroom classroom = DBUtil
											.getClassroomForGivenClassroomId(kid
													.getKidClassroomId());

									if (classroom != null) {

										holder.transactionDateTv.append("(");
										holder.transactionDateTv
												.append(classroom.getName());
										holder.transactionDateTv.append(")");

									}

								}

							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

				}

			}

			// Baseline before the status checks: the verification link is hidden and the options
			// button is shown.
			holder.transactionVerification.setVisibility(View.GONE);
			holder.optionsButton.setVisibility(View.VISIBLE);

			// Unverified transactions get red text, and only user type 2 with payment permission
			// 11 sees the underlined verification link.
			if (object.get("status") == null
					|| object.getNumber("status").intValue() == 0
					|| object.getNumber("status").intValue() == 1) {

				holder.transactionCommentTv.setTextColor(context.getResources()
						.getColor(R.color.red));
				holder.transactionCommentTv.setText("Status: Not Verified");

				if (JuniorBaseActivity.getApplicationUserType() == 2
						&& JuniorBaseActivity
								.checkForAdminPermissionForPayment(11)) {
					holder.transactionVerification
							.setPaintFlags(holder.transactionVerification
									.getPaintFlags()
									| Paint.UNDERLINE_TEXT_FLAG);
					holder.transactionVerification.setVisibility(View.VISIBLE);
				}

			} else if (object.getNumber("status").intValue() == 2) {

				holder.transactionCommentTv.setTextColor(context.getResources()
						.getColor(R.color.payment_green));
				holder.transactionCommentTv.setText("Status: Verified");

				// Verified rows hide the options button, but the type check below shows it again
				// for cash, cheque or online transactions.
				holder.optionsButton.setVisibility(View.GONE);

			}

			if (object.get("transactionType") != null
					&& (object.getString("transactionType")
							.equalsIgnoreCase("Cash")
							|| object.getString("transactionType")
									.equalsIgnoreCase("cheque") || object
							.getString("transactionType").equalsIgnoreCase(
									"online"))) {

				holder.optionsButton.setVisibility(View.VISIBLE);

			}

			// Deleted transactions override the status shown above: the row is dimmed to 0.3,
			// marked cancelled, and both buttons are hidden.
			if (object.get("deleted") != null
					&& object.getBoolean("deleted")) {
				holder.itemViewContainer.setAlpha(0.3f);
				holder.transactionCommentTv.setText("Status: Cancelled");
				holder.transactionCommentTv.setTextColor(context.getResources()
						.getColor(R.color.red));
				holder.transactionVerification.setVisibility(View.GONE);
				holder.optionsButton.setVisibility(View.GONE);
			}

			// Applied last so that user type 1 never sees the options button, whatever the checks
			// above decided.
			if (JuniorBaseActivity.getApplicationUserType() == 1) {
				holder.optionsButton.setVisibility(View.GONE);
			}

			return rowView;

		} else {
			return convertView;
		}
	}

	/**
	 * Per-row views plus the object and position that the popup handlers send to the listener.
	 */
	static class ViewHolder {

		protected ParseObject object;
		protected TextView transactionAmountTv;
		protected TextView transactionDateTv;
		protected TextView transactionCommentTv;
		protected TextView transactionTypeTv;
		protected ButtonGotham transactionVerification;
		protected ImageButton optionsButton;
		protected RelativeLayout itemViewContainer;
		protected int position;

	}

}
