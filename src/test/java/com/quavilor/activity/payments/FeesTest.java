/*
 * Drives the fee, payment and expense screens under Robolectric as a parent, a teacher or a
 * payment admin. Each test creates its own invoices, payments and other rows on the server through
 * AppHost.api. It then walks the screens by clicks, dialogs, pop-up menus and results returned
 * with AppHost.returnResult. Outcomes are checked in both the visible text and the server fields,
 * polled with idleUntil. Created ids are collected in invoices and made, and tearDown deletes them
 * with their dependent rows. The helpers at the end either open screens along the app's own paths
 * or read and write server rows.
 */
package com.quavilor.activity.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.quavilor.R;
import com.quavilor.activity.JuniorConfirmationActivity;
import com.quavilor.activity.JuniorSubscriptionPaymentActivity;
import com.quavilor.activity.expense.JuniorExpenseListActivity;
import com.quavilor.host.AppHost;
import com.quavilor.model.Classroom;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fees and payments through the real screens, signed in as a parent, a teacher or the seed's payment admin, against
 * the backend stand-in: fee screen and receipt, invoice items, offline payments, one invoice's transactions, the
 * fee dashboard, invoice creation and editing, all transactions, the gateways and the app subscription (unpaid),
 * the pop-ups, and the expense book.
 */
@RunWith(RobolectricTestRunner.class)
public class FeesTest {

    /**
     * Sign-in identities for the three roles, passed to AppHost.signIn.
     */
    private static final String PARENT = "+12025550101";
    private static final String TEACHER = "+919990000001";
    private static final String PAYMENT_ADMIN = "+919990000011";
    /**
     * Short alias for the poll limit used by every idleUntil call here.
     */
    private static final long WAIT = AppHost.WAIT;

    /** Invoices made by the test, removed with their rows afterwards, and other rows ("Class/objectId"). */
    private final List<String> invoices = new ArrayList<>();
    /**
     * Entries are "Class/objectId" paths, appended to "classes/" for a DELETE in tearDown.
     */
    private final List<String> made = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.fresh();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopAll();
        // A HashSet, so a master invoice shared by several invoices is deleted only once.
        java.util.Set<String> masters = new java.util.HashSet<>();
        for (String id : invoices) {
            // The masterInvoiceId must be read before the invoice itself is deleted below.
            masters.add(get("Invoice", id).optString("masterInvoiceId"));
            // Each invoice's transactions and items are removed before the invoice they point to.
            for (String cls : new String[]{"MoneyTransactions", "InvoiceItems"})
                for (JSONObject row : rows(cls, "invoiceId", id))
                    AppHost.api("DELETE", "classes/" + cls + "/" + row.getString("objectId"), null);
            AppHost.api("DELETE", "classes/Invoice/" + id, null);
        }
        // optString gives an empty string when an invoice has no master, and those entries are
        // skipped.
        for (String id : masters)
            if (!id.isEmpty())
                made.add("MasterInvoice/" + id);
        // The rows in made go last, including the master invoices just added.
        for (String row : made)
            AppHost.api("DELETE", "classes/" + row, null);
    }

    @Test
    public void theParentSeesPendingAndPaidFeesAndOpensAPaidOnesReceipt() throws Exception {
        // Items total 1500 + 300 = 1800 and the whole 1800 is paid in cash, so the receipt must
        // show a balance of 0.00.
        String paid = itemInvoice(kid("Kim Kid"), "Tuition", 1500, "Books", 300);
        pay(paid, 1800, "Cash");
        // A second invoice, left unpaid, shows the pending state next to the paid one.
        String pending = itemInvoice(kid("Kim Kid"), "Trip", 200);
        AppHost.signIn(PARENT);
        Activity fees = fees();
        ListView list = fees.findViewById(R.id.invoice_list);
        assertTrue(AppHost.idleUntil(() -> AppHost.row(list, title(paid)) != null, WAIT));
        assertTrue(AppHost.texts(AppHost.row(list, title(pending))).containsAll(List.of("PENDING", "$200.00")));
        assertTrue(AppHost.texts(AppHost.row(list, title(paid))).containsAll(List.of("$1800.00", "Receipt")));

        // The receipt button fires an ACTION_VIEW intent. Its URL is fetched over HTTP by read,
        // and the text is checked for the kid and the totals.
        inRow(fees, title(paid), R.id.EmailReceipt).performClick();
        Intent browse = AppHost.awaitStarted(fees, WAIT);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        String receipt = read(browse.getData().toString());
        assertTrue(receipt, receipt.contains("Kim Kid") && receipt.contains("Total 1800.00, paid 1800.00, balance 0.00"));
    }

    @Test
    public void theParentPaysChosenItemsOfAnInvoice() throws Exception {
        String id = itemInvoice(kid("Kim Kid"), "Tuition", 1500, "Books", 300);
        AppHost.signIn(PARENT);
        Activity fees = fees();
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(fees).contains(title(id)), WAIT));
        inRow(fees, title(id), R.id.pay_now).performClick();
        Activity items = AppHost.start(AppHost.awaitStarted(fees, WAIT));
        assertTrue(AppHost.idleUntil(() -> items.findViewById(R.id.payButton).isShown(), WAIT));
        // Paying with no item chosen must be refused with a toast.
        items.findViewById(R.id.payButton).performClick();
        assertEquals("Please chose an item.", ShadowToast.getTextOfLatestToast());

        // Choosing only the 1500 item makes the total 1500, and exactly one item id is passed on
        // to the gateway screen.
        AppHost.pick(items.findViewById(R.id.itemsList), "Tuition: $1500");
        assertTrue(AppHost.texts(items).contains("$1500.00"));
        items.findViewById(R.id.payButton).performClick();
        Intent pay = AppHost.nextStarted(items);
        assertEquals(JuniorPaymentGatewayIntegration.class.getName(), pay.getComponent().getClassName());
        // selectedAmount is a float extra, compared with a tolerance of 0.01.
        assertEquals(1500f, pay.getFloatExtra("selectedAmount", 0), 0.01);
        assertEquals(1, ((List<?>) pay.getExtras().getSerializable("selectedInvoiceItemIds")).size());
    }

    @Test
    public void eachPartlyPaidItemShowsOnlyWhatWasPaidForIt() throws Exception {
        String id = itemInvoice(kid("Kim Kid"), "Tuition", 1500, "Books", 300);
        // A 700 payment is split below as 500 for the 1500 item and 200 for the 300 item.
        String payment = pay(id, 700, "Cash");
        for (JSONObject item : rows("InvoiceItems", "invoiceId", id)) {
            // Each item is set to paidStatus 3, the same value the invoice takes when partly paid
            // in the cash-and-cheque test.
            AppHost.api("PUT", "classes/InvoiceItems/" + item.getString("objectId"), new JSONObject().put("paidStatus", 3));
            // Each detail row ties part of the payment to one item and is listed in made so that
            // tearDown removes it.
            made.add("MoneyTransactionDetails/" + AppHost.api("POST", "classes/MoneyTransactionDetails", new JSONObject().put("transactionId", payment)
                    .put("itemId", item.getString("objectId")).put("amount", item.getInt("amount") == 1500 ? 500 : 200)).getString("objectId"));
        }
        AppHost.signIn(PARENT);
        Activity fees = fees();
        inRow(fees, title(id), R.id.pay_now).performClick();
        Activity items = AppHost.start(AppHost.awaitStarted(fees, WAIT));
        ListView list = items.findViewById(R.id.itemsList);
        assertTrue(AppHost.idleUntil(() -> AppHost.row(list, "Books: $300") != null, WAIT));
        // Each row shows only its own share, printed as a decimal, such as "$500.0".
        assertTrue(AppHost.texts(AppHost.row(list, "Tuition: $1500")).contains("Amount paid : $500.0"));
        assertTrue(AppHost.texts(AppHost.row(list, "Books: $300")).contains("Amount paid : $200.0"));
    }

    @Test
    public void staffRecordCashAndChequeAndTheInvoiceGoesPartlyThenFullyPaid() throws Exception {
        String id = itemInvoice(kid("Kai Kid"), "Tuition", 1500, "Books", 300);
        AppHost.signIn(TEACHER);
        Activity transactions = transactionsOf(id);
        Activity receiving = receive(transactions);
        // The receiving screen is prefilled with the whole invoice, 1500 + 300, shown as "1800.0".
        assertEquals("1800.0", ((EditText) receiving.findViewById(R.id.amountEt)).getText().toString());
        ((EditText) receiving.findViewById(R.id.amountEt)).setText("500");
        receiving.findViewById(R.id.save).performClick();
        // A 500 payment against 1800 leaves the invoice partly paid, paidStatus "3", with
        // paidAmount "500".
        assertTrue(AppHost.idleUntil(() -> field(id, "paidStatus").equals("3"), WAIT));
        assertEquals("500", field(id, "paidAmount"));
        AppHost.returnResult(transactions, receiving.getIntent(), receiving);       // back on the invoice's transactions
        assertTrue(AppHost.idleUntil(() -> ((TextView) transactions.findViewById(R.id.fee_collected)).getText().toString().startsWith("$500"), WAIT));
        // The dashboard row shows the same partial sum.
        assertEquals("Paid Amount: $ 500", ((TextView) inRow(dashboard(id), title(id), R.id.paidAmount)).getText().toString());

        // The second payment, 1300 by cheque, covers the remaining 1800 - 500.
        receiving = receive(transactions);
        ((EditText) receiving.findViewById(R.id.amountEt)).setText("1300");
        receiving.findViewById(R.id.ChequeTv).performClick();
        receiving.findViewById(R.id.save).performClick();
        // Saving a cheque without its details must be refused with this toast.
        assertEquals("Please enter Cheque Number", ShadowToast.getTextOfLatestToast());
        ((EditText) receiving.findViewById(R.id.cheque_dateEt)).setText("004512");
        ((EditText) receiving.findViewById(R.id.cheque_micrEt)).setText("110002003");
        receiving.findViewById(R.id.save).performClick();
        // 500 + 1300 = 1800 moves the invoice to paidStatus "1" with paidAmount "1800".
        assertTrue(AppHost.idleUntil(() -> field(id, "paidStatus").equals("1"), WAIT));
        assertEquals("1800", field(id, "paidAmount"));
        // The recorded transaction carries the seeded school's id.
        assertEquals(school(), rows("MoneyTransactions", "invoiceId", id).get(0).getString("schoolId"));
    }

    @Test
    public void thePaymentAdminVerifiesOneTransactionAndCancelsAnother() throws Exception {
        String id = itemInvoice(kid("Kai Kid"), "Tuition", 1500);
        // Both payments start at status 1; the admin verifies the cheque and cancels the cash one.
        String cheque = pay(id, 300, "Cheque");
        String cash = pay(id, 200, "Cash");
        AppHost.signIn(PAYMENT_ADMIN);
        Activity transactions = transactionsOf(id);
        assertTrue(AppHost.idleUntil(() -> ((ListView) transactions.findViewById(R.id.transactionList)).getCount() == 2, WAIT));

        inRow(transactions, "Transaction Type: Cheque", R.id.transactionVerification).performClick();
        confirm();
        // Verification, confirmed in the pop-up, moves the cheque's status to "2".
        assertTrue(AppHost.idleUntil(() -> "2".equals(get("MoneyTransactions", cheque).optString("status")), WAIT));

        inRow(transactions, "Transaction Type: Cash", R.id.transaction_delete).performClick();
        ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // Calls the pop-up menu's listener directly with the item whose id is 2, which opens the
        // cancel screen checked next.
        menu.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(2));
        Intent cancelIntent = AppHost.awaitStarted(transactions, WAIT);
        Activity cancel = AppHost.start(cancelIntent);
        ((EditText) AppHost.find(cancel.getWindow().getDecorView(), v -> v instanceof EditText)).setText("Entered twice");
        button(cancel, "Delete").performClick();
        AppHost.returnResult(transactions, cancelIntent, cancel);
        assertTrue(AppHost.idleUntil(() -> get("MoneyTransactions", cash).optBoolean("deleted"), WAIT));
        // With the cash payment of 200 marked deleted, only the 300 cheque counts, so paidAmount
        // becomes "300" and the 1500 invoice stays partly paid.
        assertTrue(AppHost.idleUntil(() -> field(id, "paidAmount").equals("300"), WAIT));
        assertEquals("3", field(id, "paidStatus"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)         // text measured as drawn, on a phone's screen
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theFeeDashboardCountsInvoicesAndSendsAFeeReminder() throws Exception {
        String id = itemInvoice(kid("Kai Kid"), "Tuition", 1500);
        AppHost.signIn(TEACHER);
        Activity dashboard = dashboard(id);
        // At least one, not exactly one, because other invoices of the school may be counted too.
        assertTrue(Integer.parseInt(((TextView) dashboard.findViewById(R.id.choice_three_value)).getText().toString()) >= 1);
        // Clicking the row's name comes before every use of that row's buttons in these tests.
        inRow(dashboard, title(id), R.id.name_class).performClick();
        // each of the row's buttons reads whole and takes its own tap, as a finger gives it
        Map<Integer, Class<?>> screens = Map.of(R.id.invoice_info, JuniorPaymentTeacherInvoiceItemsActivity.class,
                R.id.viewTransactions, JuniorPaymentTransactionsActivity.class, R.id.btn_markUnpaid, JuniorPaymentInvoiceItemsActivity.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            AppHost.tap(inRow(dashboard, title(id), screen.getKey()));
            assertEquals(screen.getValue().getName(), AppHost.awaitStarted(dashboard, WAIT).getComponent().getClassName());
        }
        View buttons = inRow(dashboard, title(id), R.id.buttonLayout);
        // Labels are matched ignoring case, and whole then requires each one to fit on a single
        // line within its own width.
        for (String word : new String[]{"Remind", "Items", "Transactions", "Receive payment"})
            assertTrue(word, whole((TextView) AppHost.find(buttons, v -> v instanceof TextView && word.equalsIgnoreCase(((TextView) v).getText().toString()))));
        // The reminder goes out only after the pop-up is answered with confirm.
        AppHost.tap(inRow(dashboard, title(id), R.id.notify_parent));
        confirm();
        assertTrue(AppHost.idleUntil(() -> "alert sent successfully".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // The reminder is a Messages row keyed by invoiceId. It is deleted at the end because no
        // cleanup list holds it.
        JSONObject reminder = rows("Messages", "invoiceId", id).get(0);
        assertEquals("seed-family-0001", reminder.getString("FamilyID"));
        assertTrue(reminder.getString("Message").contains(title(id)));
        AppHost.api("DELETE", "classes/Messages/" + reminder.getString("objectId"), null);
    }

    @Test
    public void staffCreateAClassInvoiceFromItemsAndAnotherFromATemplate() throws Exception {
        AppHost.signIn(TEACHER);
        Activity dashboard = AppHost.start(new Intent(AppHost.app(), JuniorPaymentSchoolInvoicesActivity.class));
        dashboard.findViewById(R.id.generate_invoice).performClick();
        Activity create = AppHost.start(AppHost.awaitStarted(dashboard, WAIT));
        // Creating without a title must be refused with a toast before anything else is filled in.
        create.findViewById(R.id.create_button).performClick();
        assertEquals("Please fill title", ShadowToast.getTextOfLatestToast());

        String title = "Sports day " + System.nanoTime();
        ((EditText) create.findViewById(R.id.pay_title)).setText(title);
        chooseClass(create);
        addItem(create, "Jersey", "400");
        addItem(create, "Shoes", "600");
        // The two items add up to 400 + 600, shown as "1000.00".
        assertEquals("1000.00", ((TextView) create.findViewById(R.id.invoice_amount)).getText().toString());
        create.findViewById(R.id.create_button).performClick();
        assertTrue(AppHost.idleUntil(create::isFinishing, WAIT));
        // This local list hides the field of the same name; the ids it finds are registered in
        // invoices for cleanup.
        List<JSONObject> made = rows("Invoice", "title", title);
        made.forEach(i -> invoices.add(i.optString("objectId")));
        // The class invoice produces two Invoice rows with this title, and the first one holds
        // both items.
        assertEquals(2, made.size());
        assertEquals(2, rows("InvoiceItems", "invoiceId", made.get(0).getString("objectId")).size());

        dashboard.findViewById(R.id.generate_invoice).performClick();
        Activity fromTemplate = AppHost.start(AppHost.awaitStarted(dashboard, WAIT));
        fromTemplate.findViewById(R.id.select_template).performClick();
        // Waits until the template dialog exists and lists "Term 1 fees".
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Term 1 fees"), WAIT));
        AppHost.pick(ShadowDialog.getLatestDialog().findViewById(R.id.layout_list_school_list_LST_school), "Term 1 fees");
        String templated = "Term 1 fees " + System.nanoTime();
        ((EditText) fromTemplate.findViewById(R.id.pay_title)).setText(templated);
        chooseClass(fromTemplate);
        // The chosen template fills in a total of "1800.00" with no items added by hand.
        assertEquals("1800.00", ((TextView) fromTemplate.findViewById(R.id.invoice_amount)).getText().toString());
        fromTemplate.findViewById(R.id.create_button).performClick();
        assertTrue(AppHost.idleUntil(fromTemplate::isFinishing, WAIT));
        made = rows("Invoice", "title", templated);
        made.forEach(i -> invoices.add(i.optString("objectId")));
        assertEquals(2, made.size());
        assertEquals("1800.00", made.get(0).getString("amount"));
    }

    @Test
    public void thePaymentAdminAddsAnItemToAnInvoice() throws Exception {
        String id = itemInvoice(kid("Kai Kid"), "Tuition", 1500);
        AppHost.signIn(PAYMENT_ADMIN);
        Activity dashboard = dashboard(id);
        inRow(dashboard, title(id), R.id.name_class).performClick();
        // The invoice_info button opens the item editor, as the dashboard test's map also expects.
        inRow(dashboard, title(id), R.id.invoice_info).performClick();
        Activity edit = AppHost.start(AppHost.awaitStarted(dashboard, WAIT));
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(edit).contains("Tuition"), WAIT));

        edit.findViewById(R.id.add_item).performClick();
        Intent itemIntent = AppHost.awaitStarted(edit, WAIT);
        Activity item = AppHost.start(itemIntent);
        ((EditText) item.findViewById(R.id.particularName)).setText("Lab fee");
        // The due date is set before the refused add, so only the missing amount can trigger the
        // toast.
        pickToday(item);
        item.findViewById(R.id.add).performClick();
        assertEquals("Please fill item amount", ShadowToast.getTextOfLatestToast());
        ((EditText) item.findViewById(R.id.amount)).setText("250");
        item.findViewById(R.id.add).performClick();
        AppHost.returnResult(edit, itemIntent, item);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(edit).contains("Lab fee"), WAIT));
        // 1500 plus the new 250 item gives an invoice amount of "1750.0".
        assertTrue(AppHost.idleUntil(() -> field(id, "amount").equals("1750.0"), WAIT));

        // the screen is turned while an item is being edited: the edit still reaches that item
        AppHost.row(edit.findViewById(R.id.itemsList), "Tuition").performClick();
        Intent editIntent = AppHost.awaitStarted(edit, WAIT);
        Activity tuition = AppHost.start(editIntent);
        // The editor is recreated while the item screen is open, and the result is then delivered
        // to the recreated activity.
        Activity turned = AppHost.recreate(edit);
        ((EditText) tuition.findViewById(R.id.amount)).setText("1600");
        tuition.findViewById(R.id.add).performClick();
        AppHost.returnResult(turned, editIntent, tuition);
        // Tuition raised to 1600, plus the 250 item, gives "1850.0", which shows the edit reached
        // the existing tuition item.
        assertTrue(AppHost.idleUntil(() -> field(id, "amount").equals("1850.0"), WAIT));
    }

    @Test
    public void allTransactionsOfTheSchoolAreListedBetweenTheChosenDates() throws Exception {
        String id = itemInvoice(kid("Kim Kid"), "Tuition", 1500);
        // A 275 payment that the list must show before the dates are changed.
        pay(id, 275, "Online");
        AppHost.signIn(PAYMENT_ADMIN);
        Activity dashboard = AppHost.start(new Intent(AppHost.app(), JuniorPaymentSchoolInvoicesActivity.class));
        dashboard.findViewById(R.id.transactions).performClick();
        Activity all = AppHost.start(AppHost.awaitStarted(dashboard, WAIT));
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(all).stream().anyMatch(t -> t.equals("Transaction Amount: $275")), WAIT));

        all.findViewById(R.id.from_layout).performClick();
        DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A from date years ahead of today comes after the to date, so the screen refuses the
        // range and empties its list.
        from.updateDate(2099, 0, 1);
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(AppHost.texts(all).contains("Please chose proper dates"));
        assertEquals(0, ((ListView) all.findViewById(R.id.transactionList)).getAdapter().getCount());
    }

    @Test
    public void eachGatewayReachesItsPaymentStandInAndComesBackUnpaid() throws Exception {
        // An invoice of 700 with no items, so the pay button opens the gateway list instead of the
        // item picker.
        String id = plainInvoice(kid("Kim Kid"), "700");
        AppHost.signIn(PARENT);
        Activity fees = fees();
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(fees).contains(title(id)), WAIT));
        // Each gateway is tried in turn from the same fee row, and each attempt must end as
        // cancelled.
        for (String gateway : new String[]{"CCAvenue", "PayU", "RenreRen"}) {
            inRow(fees, title(id), R.id.pay_now).performClick();
            Activity pay = AppHost.start(AppHost.awaitStarted(fees, WAIT));
            assertTrue(AppHost.idleUntil(() -> AppHost.texts(pay).contains(gateway), WAIT));
            AppHost.pick(pay.findViewById(R.id.gatewayListView), gateway);
            pay.findViewById(R.id.pay_now_btn).performClick();
            Intent outsideIntent = AppHost.awaitStarted(pay, WAIT);
            Activity outside = AppHost.start(outsideIntent);
            // The first gateway adds a billing screen where a card type and a card network are
            // chosen before the web payment starts.
            if (gateway.equals("CCAvenue")) {
                assertEquals("parent@example.com", outsideIntent.getStringExtra("userEmailId"));     // the paying parent's own
                assertEquals(PARENT, outsideIntent.getStringExtra("userPhoneNumber"));
                Activity billing = outside;
                assertTrue(AppHost.idleUntil(() -> AppHost.texts(billing).contains("Credit Card"), WAIT));
                AppHost.pick(billing.findViewById(R.id.cardList), "Credit Card");
                AppHost.pick(billing.findViewById(R.id.optionsList), "Visa");
                // The billing total is checked as shown; it is not the invoice's 700.
                assertTrue(AppHost.texts(billing).contains("$716.86"));
                billing.findViewById(R.id.pay).performClick();
                Intent webIntent = AppHost.nextStarted(billing);
                Activity web = AppHost.start(webIntent);
                // The payment page is finished without paying, so its result goes back to the
                // billing screen as cancelled.
                web.finish();
                AppHost.returnResult(billing, webIntent, web);
            } else {
                outside.finish();
            }
            AppHost.returnResult(pay, outsideIntent, outside);
            Activity result = AppHost.start(AppHost.awaitStarted(pay, WAIT));
            assertEquals("Transaction Cancelled!", ((TextView) result.findViewById(R.id.status_tv)).getText().toString());
        }
        // Each of the three attempts must leave a MoneyTransactions row marked deleted with the
        // cancelled status, while the invoice stays at paidStatus "0".
        assertTrue(AppHost.idleUntil(() -> rows("MoneyTransactions", "invoiceId", id).stream()
                .filter(t -> t.optBoolean("deleted") && t.optString("transactionStatus").equals("Transaction Cancelled!")).count() == 3, WAIT));
        assertEquals("0", field(id, "paidStatus"));
    }

    @Test
    public void theAppSubscriptionIsOfferedAndComesBackUnpaid() throws Exception {
        AppHost.signIn(PARENT);
        Activity subscription = AppHost.start(new Intent(AppHost.app(), JuniorSubscriptionPaymentActivity.class)
                .putExtra("fromPayment", true).putExtra("kidId", kid("Kim Kid")));
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(subscription).contains("$499.00"), WAIT));
        // Opening the offer creates an invoice for the kid whose schoolId is "AppSubscription". It
        // is registered for cleanup before anything else can fail.
        String invoice = rows("Invoice", "recipientId", kid("Kim Kid")).stream().filter(i -> i.optString("schoolId").equals("AppSubscription"))
                .findFirst().get().getString("objectId");
        invoices.add(invoice);
        subscription.findViewById(R.id.payButton).performClick();
        Intent outsideIntent = AppHost.awaitStarted(subscription, WAIT);
        Activity outside = AppHost.start(outsideIntent);
        outside.finish();
        AppHost.returnResult(subscription, outsideIntent, outside);
        Activity result = AppHost.start(AppHost.nextStarted(subscription));
        assertEquals("Transaction Cancelled!", ((TextView) result.findViewById(R.id.status_tv)).getText().toString());
        assertTrue(AppHost.idleUntil(() -> rows("MoneyTransactions", "invoiceId", invoice).get(0).optBoolean("deleted"), WAIT));
        assertEquals("0", field(invoice, "paidStatus"));
        // A cancelled payment must create no Subscriptions row for the kid.
        assertTrue(rows("Subscriptions", "kidId", kid("Kim Kid")).isEmpty());
    }

    @Test
    public void staffPopUpsShowThePremiumFeatureAndTheEndedSubscription() throws Exception {
        AppHost.signIn(PAYMENT_ADMIN);
        // A local ParseObject that is never saved; its index 3 selects the premium fee pop-up.
        ParseObject premium = new ParseObject("PopupSettings");
        premium.put("index", 3);
        Activity popUp = AppHost.start(new Intent(AppHost.app(), JuniorConfirmationActivity.class).putExtra("popupObject", premium));
        assertTrue(AppHost.texts(popUp).containsAll(List.of("Fee Payment", "Would you like to use this premium feature?")));

        // An expiry date in the past with a grace period of 0 means the school's subscription has
        // already ended.
        JSONObject ended = new JSONObject().put("subscriptionExpiryDate", new JSONObject().put("__type", "Date")
                .put("iso", "2020-01-01T00:00:00.000Z")).put("gracePeriod", 0);
        AppHost.api("PUT", "classes/School/" + school(), ended);
        try {
            // The local copy of the school is updated from the server, so the screen sees the
            // ended subscription.
            DBUtil.updateSchool(DBUtil.getSchoolFromDB(school()), com.quavilor.util.ParseUtil.getParseObject("School", school()));
            Activity expired = AppHost.start(new Intent(AppHost.app(), JuniorConfirmationActivity.class).putExtra("schoolId", school()));
            assertTrue(AppHost.texts(expired).contains("Your subscription has ended."));
            assertTrue(String.join(" ", AppHost.texts(expired)).contains("care@helpdesk.example"));
        } finally {
            // The Parse {"__op":"Delete"} operation removes both fields again, so later tests see
            // the school without them.
            JSONObject delete = new JSONObject().put("__op", "Delete");
            AppHost.api("PUT", "classes/School/" + school(), new JSONObject().put("subscriptionExpiryDate", delete).put("gracePeriod", delete));
        }
    }

    @Test
    public void theExpenseBookRefusesAnExpenseWithoutAnAmountAndBooksOneWithIt() throws Exception {
        String category = "Stationery " + System.nanoTime();
        String categoryId = AppHost.api("POST", "classes/ExpenseCategory", new JSONObject().put("name", category)
                .put("description", "Pens and paper").put("schoolId", school())).getString("objectId");
        made.add("ExpenseCategory/" + categoryId);
        AppHost.signIn(TEACHER);
        Activity book = AppHost.start(new Intent(AppHost.app(), JuniorExpenseListActivity.class));
        book.findViewById(R.id.add_expense).performClick();
        Activity expense = AppHost.start(AppHost.nextStarted(book));
        // Saving with no amount must be refused with a toast.
        expense.findViewById(R.id.save).performClick();
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());

        ((EditText) expense.findViewById(R.id.expense_amount)).setText("1250");
        expense.findViewById(R.id.expenseName).performClick();
        // The category list has no tab to choose, so null is passed.
        choose(expense, R.id.category_list, null, category);
        expense.findViewById(R.id.supplierName).performClick();
        // The supplier is picked after switching to the CheckedInTv tab, and the list is kept for
        // the count below.
        ListView staff = choose(expense, R.id.supplier_list, R.id.CheckedInTv, "Tara Teacher");
        int directors = 0;                          // the director, on the school's staff and a school head, is listed once
        for (int i = 0; i < staff.getAdapter().getCount(); i++)
            if ("Dana Director".equals(((Teacher) staff.getAdapter().getItem(i)).getName()))
                directors++;
        assertEquals(1, directors);
        expense.findViewById(R.id.taxCode).performClick();
        choose(expense, R.id.tax_code_list, null, "GST 18%");
        expense.findViewById(R.id.save).performClick();
        assertTrue(AppHost.idleUntil(expense::isFinishing, WAIT));

        JSONObject booked = rows("Expense", "categoryId", categoryId).get(0);
        made.add("Expense/" + booked.getString("objectId"));
        assertEquals(1250, booked.getInt("amount"));
        assertEquals(2, booked.getInt("supplierType"));
        // The chosen "GST 18%" tax code is saved as 18.
        assertEquals(18, booked.getInt("tax"));
        // Switching to the completed list shows the booked expense as the category, two spaces and
        // the amount.
        book.findViewById(R.id.completedTv).performClick();
        View row = AppHost.row(book.findViewById(R.id.expense_list), category + "  1250.00");
        assertTrue(AppHost.texts(row).contains("Copy"));
        AppHost.tap(row.findViewById(R.id.menu_button));           // a copy of the expense, prefilled
        Activity copy = AppHost.start(AppHost.nextStarted(book));
        assertTrue(AppHost.idleUntil(() -> ((EditText) copy.findViewById(R.id.expense_amount)).getText().toString().startsWith("1250"), WAIT));
    }

    @Test
    public void aNewExpenseTagIsAddedAndThenDeleted() throws Exception {
        // The nanoTime suffix keeps the tag name unique, so rows() finds only this run's tag.
        String fuel = "Fuel " + System.nanoTime();                  // a default tag, which stays
        made.add("ExpenseTags/" + AppHost.api("POST", "classes/ExpenseTags", new JSONObject().put("tagName", fuel)
                .put("isDefault", true)).getString("objectId"));
        AppHost.signIn(TEACHER);
        Activity book = AppHost.start(new Intent(AppHost.app(), JuniorExpenseListActivity.class));
        book.findViewById(R.id.add_expense).performClick();
        Activity expense = AppHost.start(AppHost.nextStarted(book));
        expense.findViewById(R.id.tagsLayout).performClick();
        Activity tags = AppHost.start(AppHost.nextStarted(expense));
        String name = "Trip " + System.nanoTime();
        tags.findViewById(R.id.new_tag).performClick();
        ((EditText) tags.findViewById(R.id.tag_name)).setText(name);
        tags.findViewById(R.id.btn_add).performClick();
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(tags.findViewById(R.id.tags_list)).contains(name), WAIT));
        // Registered right after creation, so tearDown removes the tag even if a later check
        // fails.
        made.add("ExpenseTags/" + rows("ExpenseTags", "tagName", name).get(0).getString("objectId"));

        ((View) AppHost.find(tags.findViewById(R.id.tags_list), view -> view instanceof TextView
                && name.equals(((TextView) view).getText().toString())).getParent()).performClick();
        assertTrue(tags.findViewById(R.id.deleteButton).isShown());
        tags.findViewById(R.id.deleteButton).performClick();
        AppHost.idle();
        AppHost.latestPopUp().findViewById(R.id.textView_yes).performClick();
        // Deletion only sets isDeleted, so the row is still found by name.
        assertTrue(AppHost.idleUntil(() -> rows("ExpenseTags", "tagName", name).get(0).optBoolean("isDeleted"), WAIT));
        assertTrue(AppHost.idleUntil(() -> !AppHost.texts(tags.findViewById(R.id.tags_list)).contains(name), WAIT));
        assertTrue(AppHost.texts(tags.findViewById(R.id.tags_list)).contains(fuel));
    }

    // ---- the screens' paths ----

    /** Kim's fee screen, as the parent's pop-up opens it. */
    private static Activity fees() throws Exception {
        // The kid is passed as the locally stored Kid object under "kidobject".
        return AppHost.start(new Intent(AppHost.app(), JuniorPaymentParentHistory.class).putExtra("kidobject", DBUtil.getKid(kid("Kim Kid"))));
    }

    /** The fee dashboard with the invoice's row shown. */
    private Activity dashboard(String invoiceId) throws Exception {
        Activity dashboard = AppHost.start(new Intent(AppHost.app(), JuniorPaymentSchoolInvoicesActivity.class));
        // Waits until the invoice's title appears anywhere in the screen's joined texts.
        assertTrue(AppHost.idleUntil(() -> String.join("|", AppHost.texts(dashboard)).contains(title(invoiceId)), WAIT));
        return dashboard;
    }

    /** One invoice's transactions, opened from its row on the fee dashboard. */
    private Activity transactionsOf(String invoiceId) throws Exception {
        Activity dashboard = dashboard(invoiceId);
        inRow(dashboard, title(invoiceId), R.id.name_class).performClick();
        inRow(dashboard, title(invoiceId), R.id.viewTransactions).performClick();
        Activity transactions = AppHost.start(AppHost.awaitStarted(dashboard, WAIT));
        // The receive button being shown marks the transactions screen as loaded.
        assertTrue(AppHost.idleUntil(() -> transactions.findViewById(R.id.receive_payment).isShown(), WAIT));
        return transactions;
    }

    private static Activity receive(Activity transactions) throws Exception {
        transactions.findViewById(R.id.receive_payment).performClick();
        Intent intent = AppHost.nextStarted(transactions);
        // The receiving screen must be given the invoice it pays.
        assertNotNull(intent.getStringExtra("InvoiceObjectId"));
        return AppHost.start(intent);
    }

    private static void chooseClass(Activity create) throws Exception {
        create.findViewById(R.id.select_child).performClick();
        Dialog senders = ShadowDialog.getLatestDialog();
        ListView list = senders.findViewById(R.id.sender_list);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, WAIT));
        // The adapter mixes item types, so only a Classroom named "Class 1A" is clicked, with a
        // null view.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Classroom && ((Classroom) list.getAdapter().getItem(i)).getName().equals("Class 1A"))
                list.performItemClick(null, i, i);
        // The picker labels a whole-class choice with an "@All " prefix.
        assertEquals("@All Class 1A", ((TextView) create.findViewById(R.id.select_child)).getText().toString());
    }

    private static void addItem(Activity create, String name, String amount) throws Exception {
        create.findViewById(R.id.add_item).performClick();
        Intent intent = AppHost.nextStarted(create);
        Activity item = AppHost.start(intent);
        ((EditText) item.findViewById(R.id.particularName)).setText(name);
        ((EditText) item.findViewById(R.id.amount)).setText(amount);
        pickToday(item);
        item.findViewById(R.id.add).performClick();
        // The item screen's result is handed back to the invoice screen that started it.
        AppHost.returnResult(create, intent, item);
    }

    private static void pickToday(Activity item) {
        item.findViewById(R.id.dueDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /** Answers OK to the pop-up dialog shown last. */
    private static void confirm() {
        // Runs pending work first, so that the pop-up exists before its yes button is looked up.
        AppHost.idle();
        AppHost.latestPopUp().findViewById(R.id.textView_yes).performClick();
    }

    /** Picks the row from the list screen that the adding screen opens for a result (after a tab, if any); the list. */
    private static ListView choose(Activity expense, int listId, Integer tab, String text) throws Exception {
        // The list screen is started from the intent the adding screen fired, and its pick is
        // returned to that screen as a result.
        Intent intent = AppHost.nextStarted(expense);
        Activity list = AppHost.start(intent);
        if (tab != null)
            list.findViewById(tab).performClick();
        ListView rows = list.findViewById(listId);
        assertTrue(AppHost.idleUntil(() -> AppHost.row(rows, text) != null, WAIT));
        AppHost.pick(rows, text);
        AppHost.returnResult(expense, intent, list);
        return rows;
    }

    /** The view with the id in the list row that shows the text. */
    private static View inRow(Activity screen, String text, int id) throws InterruptedException {
        // Takes the first ListView in the screen's view tree.
        ListView list = (ListView) AppHost.find(screen.getWindow().getDecorView(), v -> v instanceof ListView);
        // The poll's result is ignored; a row that never appears is reported next, together with
        // the list's count and texts.
        AppHost.idleUntil(() -> AppHost.row(list, text) != null, WAIT);        // a list reloads after each change
        View row = AppHost.row(list, text);
        if (row == null || row.findViewById(id) == null)
            throw new AssertionError("no row with " + text + " in " + list.getCount() + AppHost.texts(list));
        return row.findViewById(id);
    }

    /** Whether the view shows its word whole: on one line, within its own width. */
    private static boolean whole(TextView word) {
        // For example, a 200 px view with 16 px padding on each side passes only if its one line
        // is at most 168 px wide.
        return word.getLayout().getLineCount() == 1
                && word.getLayout().getLineWidth(0) <= word.getWidth() - word.getTotalPaddingLeft() - word.getTotalPaddingRight();
    }

    private static View button(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the word, ignoring case, so
        // the loop keeps only a Button with exactly this text.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found)
            if (view instanceof android.widget.Button && ((TextView) view).getText().toString().equals(text))
                return view;
        throw new AssertionError("no button " + text);
    }

    // ---- data on the server (master key) ----

    private static String kid(String name) throws Exception {
        // Takes the first Kid row with this name; no match throws from get(0).
        return rows("Kid", "Name", name).get(0).getString("objectId");
    }

    private static String school() throws Exception {
        return rows("School", "Name", "Seed Test School").get(0).getString("objectId");
    }

    /** An invoice of items (name, amount, ...) for a kid, as the invoice screen asks for it. */
    private String itemInvoice(String kidId, Object... items) throws Exception {
        // Items come as name and amount pairs: ("Tuition", 1500, "Books", 300) gives two items.
        // Each item has totalAmount equal to its amount and no discount.
        JSONArray list = new JSONArray();
        for (int i = 0; i < items.length; i += 2)
            list.put(new JSONObject().put("itemDescription", items[i]).put("amount", items[i + 1]).put("totalAmount", items[i + 1])
                    .put("discount", 0).put("discountType", 1)
                    .put("dueDate", new JSONObject().put("__type", "Date").put("iso", "2030-06-30T00:00:00.000Z")));
        JSONObject request = new JSONObject().put("schoolId", school()).put("title", "Fees " + System.nanoTime())
                .put("recipientType", "4").put("recipientId", kidId).put("items", list);
        // The cloud function answers with result.invoiceIds; the first id is taken and registered
        // for cleanup.
        String id = AppHost.api("POST", "functions/function_createPaymentRequest", request)
                .getJSONObject("result").getJSONArray("invoiceIds").getString(0);
        invoices.add(id);
        return id;
    }

    /** An invoice without items. */
    private String plainInvoice(String kidId, String amount) throws Exception {
        // The amount is sent as a string, and no items are created.
        String id = AppHost.api("POST", "classes/Invoice", new JSONObject().put("schoolId", school()).put("recipientId", kidId)
                .put("title", "Bus " + System.nanoTime()).put("amount", amount).put("invoiceNumber", "B1")).getString("objectId");
        invoices.add(id);
        return id;
    }

    /** A payment recorded at the school, not yet verified. */
    private static String pay(String invoiceId, int amount, String type) throws Exception {
        // Not listed in made: tearDown removes it through its invoiceId.
        return AppHost.api("POST", "classes/MoneyTransactions", new JSONObject().put("invoiceId", invoiceId).put("amount", amount)
                .put("transactionType", type).put("status", 1)).getString("objectId");
    }

    /**
     * Any failure is rethrown unchecked, so the method can be called inside poll lambdas.
     */
    private static JSONObject get(String cls, String id) {
        try {
            return AppHost.api("GET", "classes/" + cls + "/" + id, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String field(String invoiceId, String key) {
        // optString gives an empty string for a missing key and the text form of any other value,
        // such as "1750.0".
        return get("Invoice", invoiceId).optString(key);
    }

    private static String title(String invoiceId) {
        return field(invoiceId, "title");
    }

    private static List<JSONObject> rows(String cls, String key, String value) {
        try {
            // The key and value are turned into the query's where clause by AppHost.where.
            JSONArray results = AppHost.api("GET", "classes/" + cls + "?where=" + AppHost.where(key, value), null).getJSONArray("results");
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < results.length(); i++)
                rows.add(results.getJSONObject(i));
            return rows;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(String url) throws Exception {
        // The response is read whole and decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
