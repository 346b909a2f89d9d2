/*
 * Builds one list row per invoice, showing the child's name and class, the invoice title, number
 * and amount, and a coloured status label, and lets the user tap a row to expand or collapse its
 * action buttons. The single selectedObjectId field is shared by all rows and records which
 * invoice is expanded; the row click listener sets or clears it, and getView reads it so a rebuilt
 * row comes back in the same state. The payment and transactions buttons pass the tapped invoice
 * id and row position to the listener set through setOnItemClickListener, record the selection,
 * then start an activity carrying the invoice data as extras. Child and class names come from
 * local database lookups through DBUtil and are formatted by the two static helpers.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.payments.JuniorPaymentInvoiceItemsActivity;
import com.quavilor.activity.payments.JuniorPaymentSchoolInvoicesActivity;
import com.quavilor.activity.payments.JuniorPaymentTransactionsActivity;
import com.quavilor.listeners.ClickPositionListener;
import com.quavilor.model.Classroom;
import com.quavilor.model.Invoice;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.parse.ParseException;

import java.sql.SQLException;
import java.util.List;

public class PaymentSchoolInvoiceListAdapter extends ArrayAdapter<Invoice> {

	private LayoutInflater layoutInflater;
	private Context context;
	private List<Invoice> invoiceslist;
	private ClickPositionListener onItemClickListener;
	/**
	 * Object id of the expanded invoice, or null when none is expanded; only one id is kept, so
	 * recording a new one replaces the old.
	 */
	private String selectedObjectId = null;
	/**
	 * Currency symbol resolved once in the constructor and put in front of every amount this
	 * adapter shows.
	 */
	private String CurrencyCode;

	public PaymentSchoolInvoiceListAdapter(Context context,
			LayoutInflater layoutInflater, List<Invoice> invoiceslist)
			throws ParseException {
		super(context, R.layout.kid_item_payment, invoiceslist);
		this.layoutInflater = layoutInflater;
		this.context = context;
		this.invoiceslist = invoiceslist;

		// Calls getCountryCode on the super school, so getSuperSchool must already return a school
		// when the adapter is constructed.
		CurrencyCode = JuniorBaseActivity.GetCurrencySymbol(context,
				JuniorBaseActivity.getSuperSchool().getCountryCode(), true);

	}

	public List<Invoice> getList() {
		return this.invoiceslist;
	}

	/**
	 * getCount and getView read this field, so rows follow the new list once the list view
	 * redraws.
	 */
	public void setList(List<Invoice> list) {
		this.invoiceslist = list;
	}

	@Override
	public int getCount() {
		return invoiceslist.size();
	}

	/**
	 * Holds one row's views and its invoice; getView builds a new holder for every row and stores
	 * it as the row's tag.
	 */
	static class ViewHolder {

		protected TextView ChildName, PaidStatus, BillNo;
		protected TextView invoiceAmount, paidAmount;
		protected Button receivePaymentButton, viewTransactions;
		protected Invoice ItemInvoice;
		protected RelativeLayout clickLayout, buttonLayout;
		protected ImageButton notifyParent, infoButton;

	}

	/**
	 * The activity is stored in a ClickPositionListener field, so it must implement that
	 * interface.
	 */
	public void setOnItemClickListener(
			JuniorPaymentSchoolInvoicesActivity onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Invoice invoice = invoiceslist.get(position);

		View rowView = layoutInflater.inflate(R.layout.kid_item_payment,
				parent, false);

		// configure view holder
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.ItemInvoice = invoice;
		viewHolder.ChildName = (TextView) rowView
				.findViewById(R.id.payment_kid_name);
		viewHolder.PaidStatus = (TextView) rowView
				.findViewById(R.id.payment_status);
		viewHolder.invoiceAmount = (TextView) rowView
				.findViewById(R.id.invoiceAmount);
		viewHolder.paidAmount = (TextView) rowView
				.findViewById(R.id.paidAmount);
		viewHolder.BillNo = (TextView) rowView
				.findViewById(R.id.payment_billNo);
		viewHolder.clickLayout = (RelativeLayout) rowView
				.findViewById(R.id.name_class);
		viewHolder.receivePaymentButton = (Button) rowView
				.findViewById(R.id.btn_markUnpaid);
		viewHolder.viewTransactions = (Button) rowView
				.findViewById(R.id.viewTransactions);
		viewHolder.notifyParent = (ImageButton) rowView
				.findViewById(R.id.notify_parent);
		viewHolder.infoButton = (ImageButton) rowView
				.findViewById(R.id.invoice_info);
		viewHolder.buttonLayout = (RelativeLayout) rowView
				.findViewById(R.id.buttonLayout);

		// toggle the action buttons of this row and remember the expanded invoice
		viewHolder.clickLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The transactions button's visibility stands for the row's expanded state: hidden
				// means collapsed, so this branch expands the row and records its invoice as
				// selected.
				if (viewHolder.viewTransactions.getVisibility() != View.VISIBLE) {

					selectedObjectId = invoice.getInvoiceObjectId();
					viewHolder.viewTransactions.setVisibility(View.VISIBLE);
					viewHolder.buttonLayout.setVisibility(View.VISIBLE);
					viewHolder.receivePaymentButton.setVisibility(View.VISIBLE);
					viewHolder.notifyParent.setVisibility(View.VISIBLE);
					// Paid invoices (status 1) get no payment or notify action, so those two
					// buttons are hidden again right after being shown.
					if (invoice.getInvoicePaidStatus() == 1) {
						viewHolder.receivePaymentButton.setVisibility(View.GONE);
						viewHolder.notifyParent.setVisibility(View.GONE);
					}
					// The info button is only turned on here; when the invoice has no items it
					// keeps the state getView gave it.
					if (invoice.getInvoiceHasItems()) {
						viewHolder.infoButton.setVisibility(View.VISIBLE);
					}

				} else if (viewHolder.viewTransactions.getVisibility() == View.VISIBLE) {

					// Collapsing clears the selection, so the next redraw of the list shows every
					// row collapsed.
					selectedObjectId = null;
					viewHolder.buttonLayout.setVisibility(View.GONE);
					viewHolder.receivePaymentButton.setVisibility(View.GONE);
					viewHolder.viewTransactions.setVisibility(View.GONE);
					viewHolder.notifyParent.setVisibility(View.GONE);
					viewHolder.infoButton.setVisibility(View.GONE);

				}

			}
		});
		viewHolder.clickLayout.setTag(invoice);

		viewHolder.receivePaymentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is set just after this listener is attached and holds this row's
				// invoice.
				Invoice invoice = (Invoice) v.getTag();
				// The activity is notified first; recording the selection afterwards makes the row
				// come back expanded when the list is redrawn.
				onItemClickListener.onClickChild(invoice.getInvoiceObjectId(),
						position);

				selectedObjectId = invoice.getInvoiceObjectId();

				Intent intent = new Intent(
						PaymentSchoolInvoiceListAdapter.this.context,
						JuniorPaymentInvoiceItemsActivity.class);
				// NEW_TASK lets startActivity succeed even when the stored context is not an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("InvoiceObjectId", invoice.getInvoiceObjectId());
				intent.putExtra("PaymentStatus", invoice.getInvoicePaidStatus());
				intent.putExtra("AmountNeedToPay", invoice.getInvoiceAmount());
				intent.putExtra("paidAmount", invoice.getPaidAmount());
				intent.putExtra("invoiceTitle", invoice.getInvoiceTitle());

				context.startActivity(intent);

			}
		});
		viewHolder.receivePaymentButton.setTag(invoice);

		viewHolder.viewTransactions.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as the payment button, but it opens the transactions screen and sends
				// only the id and the amount due.
				Invoice invoice = (Invoice) v.getTag();
				onItemClickListener.onClickChild(invoice.getInvoiceObjectId(),
						position);

				selectedObjectId = invoice.getInvoiceObjectId();
				Intent intent = new Intent(
						PaymentSchoolInvoiceListAdapter.this.context,
						JuniorPaymentTransactionsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("InvoiceObjectId", invoice.getInvoiceObjectId());
				intent.putExtra("AmountNeedToPay", invoice.getInvoiceAmount());
				context.startActivity(intent);

			}
		});
		viewHolder.viewTransactions.setTag(invoice);
		viewHolder.infoButton.setTag(invoice);
		viewHolder.notifyParent.setTag(invoice);

		viewHolder.BillNo.setVisibility(View.VISIBLE);
		viewHolder.invoiceAmount.setVisibility(View.VISIBLE);

		// The holder is stored as the tag and read straight back below, so holder and viewHolder
		// are the same object.
		rowView.setTag(viewHolder);

		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(context.getApplicationContext());
		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();

		holder.invoiceAmount.setText("Invoice Amount: " + CurrencyCode + " "
				+ invoice.getInvoiceAmount());

		// The styled text replaces the plain text set just above. Only the symbol and amount are
		// bold, with no space between them: for an amount of 120, the span runs from index 16, the
		// length of "Invoice Amount: ", to the end of the symbol and "120".
		SpannableStringBuilder sb = new SpannableStringBuilder();

		sb.append("Invoice Amount: ");
		int start = sb.length();
		sb.append(CurrencyCode);
		sb.append(invoice.getInvoiceAmount());
		int end = sb.length();

		sb.setSpan(new StyleSpan(Typeface.BOLD), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.invoiceAmount.setText(sb);

		String HeadingText = "";

		// Handled status codes are 0 pending (red), 1 paid (green) and 3 partially paid (orange).
		// Any other value leaves the label empty and the invoice number unset, and the buttons
		// keep the visibility they were inflated with.
		if (invoice.getInvoicePaidStatus() == 0) {
			holder.PaidStatus.setTextColor(Color.rgb(255, 0, 0));
			holder.receivePaymentButton.setText("RECEIVE PAYMENT");
			holder.BillNo.setText("Invoice #: " + invoice.getInvoiceNumber());
			holder.paidAmount.setVisibility(View.GONE);

			// The row reopens only if it is the recorded selection. Every other row is forced
			// collapsed, since at most one id is stored.
			if (selectedObjectId != null
					&& invoice.getInvoiceObjectId().equals(selectedObjectId)) {

				holder.receivePaymentButton.setVisibility(View.VISIBLE);
				holder.viewTransactions.setVisibility(View.VISIBLE);
				holder.notifyParent.setVisibility(View.VISIBLE);
				holder.infoButton.setVisibility(invoice.getInvoiceHasItems() ? View.VISIBLE : View.GONE);

			} else {
				holder.receivePaymentButton.setVisibility(View.GONE);
				holder.viewTransactions.setVisibility(View.GONE);
				holder.notifyParent.setVisibility(View.GONE);
				holder.infoButton.setVisibility(View.GONE);
			}

			HeadingText = "PENDING";
		} else if (invoice.getInvoicePaidStatus() == 1) {

			holder.PaidStatus.setTextColor(Color.rgb(12, 175, 0));
			holder.BillNo.setText("Invoice #: " + invoice.getInvoiceNumber());
			// Fully paid rows show the invoice amount as the paid amount instead of reading the
			// stored paid amount.
			holder.paidAmount.setText("Paid Amount: " + CurrencyCode + " "
					+ invoice.getInvoiceAmount());

			if (selectedObjectId != null
					&& invoice.getInvoiceObjectId().equals(selectedObjectId)) {

				// An expanded paid row shows transactions and info but never the payment or notify
				// buttons; unlike the other branches, info is shown here even when the invoice has
				// no items.
				holder.receivePaymentButton.setVisibility(View.GONE);
				holder.viewTransactions.setVisibility(View.VISIBLE);
				holder.notifyParent.setVisibility(View.GONE);
				holder.infoButton.setVisibility(View.VISIBLE);
			} else {

				holder.receivePaymentButton.setVisibility(View.GONE);
				holder.viewTransactions.setVisibility(View.GONE);
				holder.notifyParent.setVisibility(View.GONE);
				holder.infoButton.setVisibility(View.GONE);
			}
			HeadingText = "PAID";
		} else if (invoice.getInvoicePaidStatus() == 3) {

			holder.PaidStatus.setTextColor(Color.rgb(246, 139, 49));
			holder.receivePaymentButton.setText("RECEIVE PAYMENT");
			holder.BillNo.setText("Invoice #: " + invoice.getInvoiceNumber());
			// Partly paid rows show the stored paid amount, which can differ from the invoice
			// amount shown above.
			holder.paidAmount.setText("Paid Amount: " + CurrencyCode + " "
					+ invoice.getPaidAmount());
			HeadingText = "PARTIALLY PAID";

			if (selectedObjectId != null
					&& invoice.getInvoiceObjectId().equals(selectedObjectId)) {

				holder.receivePaymentButton.setVisibility(View.VISIBLE);
				holder.viewTransactions.setVisibility(View.VISIBLE);
				holder.notifyParent.setVisibility(View.VISIBLE);
				holder.infoButton.setVisibility(invoice.getInvoiceHasItems() ? View.VISIBLE : View.GONE);
			} else {
				holder.receivePaymentButton.setVisibility(View.GONE);
				holder.viewTransactions.setVisibility(View.GONE);
				holder.notifyParent.setVisibility(View.GONE);
				holder.infoButton.setVisibility(View.GONE);
			}

		}

		// The invoice recipient id is looked up as a kid in the local database. A missing or
		// deleted kid shows the row as an archived child.
		Kid kid = DBUtil.getKid(invoice.getInvoiceRecipientId());

		holder.PaidStatus.setText(HeadingText);

		if (kid != null && !kid.isDeleted()) {

			String kidname = toCamelCase(kid);
			holder.ChildName.setText(kidname);

			// The class name is appended in parentheses with no space, e.g. "Name(Admissions)" for
			// a kid without a classroom id.
			holder.ChildName.append("(" + getClassName(kid) + ")");
		} else {
			holder.ChildName.setText("Archived child");
			// Dims the tappable area and hides the notify button for a child who cannot be found.
			holder.clickLayout.setAlpha(0.5f);
			holder.notifyParent.setVisibility(View.GONE);
		}
		// The invoice title, when present, goes on a second line under the name.
		holder.ChildName.append("\n");
		if (invoice.getInvoiceTitle() != null) {
			holder.ChildName.append(invoice.getInvoiceTitle());
		}

		return rowView;
	}

	/**
	 * Capitalises the first letter of each space-separated word and lowercases the rest. Returns
	 * null when the kid's name is null, and an empty string when the kid is null, because ""
	 * splits into one empty word and no space is appended.
	 */
	public static String toCamelCase(Kid kid) {
		String name = "";
		if (kid != null) {

			name = kid.getName();
		}

		if (name == null)
			return null;

		StringBuilder result = new StringBuilder(name.length());
		String[] words = name.split(" ");
		for (String word : words) {
			if (!word.isEmpty())
				result.append(word.substring(0, 1).toUpperCase()).append(
						word.substring(1).toLowerCase());
			// A space is added after each word until the result is as long as the input, which
			// avoids a trailing space. For example, "rED roSE" (length 8) becomes "Red", then "Red
			// ", then "Red Rose" at length 8, where it stops.
			if (!(result.length() == name.length()))
				result.append(" ");
		}
		return result.toString();
	}

	/**
	 * Returns "Admissions" when the kid is null or has no classroom id, and the classroom name
	 * when the classroom is found. It returns an empty string when the classroom is missing, its
	 * name is null, or the lookup throws SQLException.
	 */
	public static String getClassName(Kid kid) {

		try {
			String className = "Admissions";
			if (kid != null && kid.getKidClassroomId() != null
					&& kid.getKidClassroomId().length() > 0) {

				Classroom clas = DBUtil.getClassroomForGivenClassroomId(kid
						.getKidClassroomId());

				if (clas != null) {

					className = clas.getName();

				} else {
					className = "";
				}
			}
			if (className != null) {
				return className;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return "";
	}

}
