// Stand-in for the app's backend cloud code, fees and payments (the app's own server-side code can't be had).
// Worked out from the callers: JuniorPaymentInvoiceGenerationActivity (templates, fee requests),
// JuniorPaymentParentHistory / JuniorPaymentSchoolInvoicesActivity (fee reminders), JuniorPaymentParentHistory /
// JuniorPaymentTransactionsActivity (receipt URL), and the screens that record payments (JuniorPaymentReceivingActivity,
// JuniorPaymentGatewayIntegration, JuniorSubscriptionPaymentActivity), whose Invoice and MoneyTransactions rows
// the server keeps up to date. Nothing is sent: a reminder is a Messages row for the kid's family.
'use strict';
const { M, findAny, byIds, toDate, kidsOfClasses, kidsOfGroups } = require('./main');

// Invoice.paidStatus as the app reads it (PaymentInvoiceAdapter, PaymentSchoolInvoiceListAdapter)
const UNPAID = 0;
const PAID = 1;
const PARTLY_PAID = 3;
const PAYMENT_MESSAGE_TYPE = 61; // MESSAGE_TYPE.PAYMENT

// ---- Rows the app queries with "flag != true" (ParseUtil): the flag column must exist, so new rows get false ----
const FLAGS = { Invoice: 'isDeleted', InvoiceItems: 'deleted', MoneyTransactions: 'deleted', MoneyTransactionDetails: 'isDeleted' };
for (const [cls, flag] of Object.entries(FLAGS)) {
  Parse.Cloud.beforeSave(cls, async (req) => {
    if (req.object.get(flag) == null) req.object.set(flag, false);
    if (cls === 'Invoice' && req.object.get('paidStatus') == null) req.object.set('paidStatus', UNPAID);
    if (cls === 'MoneyTransactions' && !req.object.get('schoolId') && req.object.get('invoiceId')) {
      const invoice = (await byIds('Invoice', [req.object.get('invoiceId')]))[0];
      if (invoice) req.object.set('schoolId', invoice.get('schoolId'));
    }
  });
}

const amountOf = (value) => parseFloat(value) || 0;
const defined = (fields) => Object.fromEntries(Object.entries(fields).filter(([, v]) => v != null));

// The invoice's payments that are not cancelled or failed (deleted), oldest first, and their total.
const paymentsOf = (invoiceId) => findAny('MoneyTransactions', [{ invoiceId, deleted: { $ne: true } }], { order: 'createdAt' });
const sumOf = (payments) => payments.reduce((sum, t) => sum + amountOf(t.get('amount')), 0);

// The invoice's paidAmount (a string, as DBUtil.createInvoiceFromParse reads it), paidStatus and paidDate from its
// transactions that are not cancelled or failed (deleted).
async function settleInvoice(invoiceId) {
  const invoice = (await byIds('Invoice', [invoiceId]))[0];
  if (!invoice) return;
  const paid = await paymentsOf(invoiceId);
  const paidAmount = sumOf(paid);
  const total = amountOf(invoice.get('amount'));
  const status = paidAmount <= 0 ? UNPAID : paidAmount >= total ? PAID : PARTLY_PAID;
  invoice.set({ paidAmount: String(paidAmount), paidStatus: status });
  if (status === PAID) invoice.set('paidDate', new Date(Math.max(...paid.map((t) => t.get('paidDate') || t.createdAt))));
  else if (invoice.get('paidDate')) invoice.unset('paidDate');
  await invoice.save(null, M);
}

Parse.Cloud.afterSave('MoneyTransactions', async (req) => {
  if (req.object.get('invoiceId')) await settleInvoice(req.object.get('invoiceId'));
});

// ---- Fee requests (JuniorPaymentInvoiceGenerationActivity) ----

// The kids a fee request goes to, by the recipient types of SelectSenderForPayment: "4" a kid, "2" a class,
// "5" a daycare class, "3" a group (its kid members), "1" the whole school.
async function recipientKids(schoolId, type, id) {
  if (type === '4') return findAny('Kid', [{ objectId: id, Deleted: { $ne: true } }]);
  if (type === '2' || type === '5') return kidsOfClasses(schoolId, [id]);
  if (type === '3') return kidsOfGroups([id]);
  if (type === '1') return kidsOfClasses(schoolId, null);
  throw new Parse.Error(Parse.Error.INVALID_QUERY, `Unknown recipientType ${type}`);
}

// {userId, schoolId, title, recipientType, recipientId, amount, tags, templateId?, paymentOptionId?, items:
// [{itemDescription, amount, totalAmount, dueDate?, feeType?, discount, discountType}]} -> {masterInvoiceId,
// invoiceIds}: a MasterInvoice, and for each kid the recipient covers an Invoice (hasItems, unpaid, numbered in
// the school) with its InvoiceItems.
Parse.Cloud.define('function_createPaymentRequest', async (req) => {
  const { userId, schoolId, title, recipientType, recipientId, tags, templateId, paymentOptionId } = req.params;
  const items = req.params.items || [];
  if (!schoolId || !title || items.length === 0) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'schoolId, title and items are required');
  const kids = await recipientKids(schoolId, String(recipientType), recipientId);
  if (kids.length === 0) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No kids for this recipient');
  const amount = items.reduce((sum, item) => sum + amountOf(item.totalAmount), 0).toFixed(2);
  const dueDates = items.map((item) => toDate(item.dueDate)).filter((d) => d);
  const dueDate = dueDates.length ? new Date(Math.min(...dueDates)) : undefined;
  const common = defined({ title, amount, schoolId, dueDate, paymentOptionId, tags, templateId, createdBy: userId, hasItems: true, isDeleted: false });
  const master = await new Parse.Object('MasterInvoice').save({ ...common, recipientType: String(recipientType), recipientId }, M);
  let number = (await findAny('Invoice', [{ schoolId }])).length;
  const invoiceIds = [];
  for (const kid of kids) {
    const invoice = await new Parse.Object('Invoice').save({
      ...common, masterInvoiceId: master.id, recipientId: kid.id, invoiceNumber: String(++number), paidStatus: UNPAID, paidAmount: '0',
    }, M);
    await Parse.Object.saveAll(items.map((item) => new Parse.Object('InvoiceItems').set(defined({
      invoiceId: invoice.id, itemDescription: item.itemDescription, amount: amountOf(item.amount),
      totalAmount: amountOf(item.totalAmount), dueDate: toDate(item.dueDate), feeType: item.feeType,
      discount: amountOf(item.discount), discountType: item.discountType || 1, paidStatus: UNPAID, deleted: false,
    }))), M);
    invoiceIds.push(invoice.id);
  }
  return { masterInvoiceId: master.id, invoiceIds };
});

// {schoolId} -> [{Template: FeeTemplate {schoolId, name}, Items: [FeeTemplateItems {templateId, itemDescription,
// amount, totalAmount, dueDate, feeType, discount, discountType}]}] of the school's templates ("Select template")
Parse.Cloud.define('function_getAllFeeTemplatesForASchool', async (req) => {
  const templates = await findAny('FeeTemplate', [{ schoolId: req.params.schoolId, isDeleted: { $ne: true } }], { order: 'name' });
  const items = await findAny('FeeTemplateItems', [{ templateId: { $in: templates.map((t) => t.id) } }], { order: 'createdAt' });
  return templates.map((t) => ({ Template: t, Items: items.filter((i) => i.get('templateId') === t.id) }));
});

// ---- Reminders and receipts ----

async function invoiceDetails(invoiceId) {
  const invoice = invoiceId && (await byIds('Invoice', [invoiceId]))[0];
  if (!invoice) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No such invoice');
  const kid = (await byIds('Kid', [invoice.get('recipientId')]))[0];
  const [school, classroom] = await Promise.all([
    byIds('School', [invoice.get('schoolId'), kid && kid.get('SchoolID')]).then((s) => s[0]),
    byIds('ClassRoom', [kid && kid.get('ClassRoomID')]).then((c) => c[0]),
  ]);
  return { invoice, kid, school, classroom };
}

// {invoiceId} -> "reminder sent": a fee reminder (Messages, Type PAYMENT) to the family of the invoice's kid
Parse.Cloud.define('function_sendPaymentRequestToSingleChildParents', async (req) => {
  const { invoice, kid, school } = await invoiceDetails(req.params.invoiceId);
  if (!kid || !kid.get('FamilyID')) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'The invoice has no kid with a family');
  const due = amountOf(invoice.get('amount')) - amountOf(invoice.get('paidAmount'));
  const dueDate = invoice.get('dueDate') ? ` by ${invoice.get('dueDate').toISOString().substring(0, 10)}` : '';
  await new Parse.Object('Messages').save(defined({
    Message: `Fee reminder: ${invoice.get('title')} (invoice #${invoice.get('invoiceNumber')}) for ${kid.get('Name')}, ` +
      `${due.toFixed(2)} is due${dueDate}. Please pay it in the app.`,
    Type: PAYMENT_MESSAGE_TYPE, FamilyID: kid.get('FamilyID'), KidID: kid.id, ClassID: kid.get('ClassRoomID'),
    defaultSchoolId: school && school.id, invoiceId: invoice.id, isDeleted: false,
  }), M);
  return 'reminder sent';
});

const escape = (value) => String(value == null ? '' : value).replace(/[&<>"]/g, (c) => `&#${c.charCodeAt(0)};`);
const day = (date) => (date ? date.toISOString().substring(0, 10) : '');

// {invoiceId} -> URL of an HTML receipt of the invoice (items, payments, balance), a file the backend serves
Parse.Cloud.define('function_getInvoiceReceiptURL', async (req) => {
  const { invoice, kid, school, classroom } = await invoiceDetails(req.params.invoiceId);
  const [items, payments] = await Promise.all([
    findAny('InvoiceItems', [{ invoiceId: invoice.id, deleted: { $ne: true } }], { order: 'createdAt' }),
    paymentsOf(invoice.id),
  ]);
  const total = amountOf(invoice.get('amount'));
  const paid = sumOf(payments);
  const rows = (list) => list.map((cells) => `<tr>${cells.map((c) => `<td>${escape(c)}</td>`).join('')}</tr>`).join('');
  const html = `<!DOCTYPE html><html><head><meta charset="utf-8"><title>Receipt ${escape(invoice.get('invoiceNumber'))}</title></head><body>
<h1>${escape(school && school.get('Name'))}</h1>
<h2>Receipt for invoice #${escape(invoice.get('invoiceNumber'))}: ${escape(invoice.get('title'))}</h2>
<p>${escape(kid && kid.get('Name'))}${classroom ? ` (${escape(classroom.get('Name'))})` : ''}</p>
<table><tr><th>Item</th><th>Amount</th></tr>${rows(items.map((i) => [i.get('itemDescription'), amountOf(i.get('totalAmount')).toFixed(2)]))}</table>
<table><tr><th>Paid on</th><th>Mode</th><th>Reference</th><th>Amount</th></tr>${rows(payments.map((t) => [
    day(t.get('paidDate') || t.createdAt), t.get('transactionType'), t.get('transactionId') || t.get('chequeNo') || '', amountOf(t.get('amount')).toFixed(2)]))}</table>
<p>Total ${total.toFixed(2)}, paid ${paid.toFixed(2)}, balance ${Math.max(0, total - paid).toFixed(2)}</p>
</body></html>`;
  const file = await new Parse.File(`receipt-${invoice.id}.html`, { base64: Buffer.from(html).toString('base64') }, 'text/html').save(M);
  return file.url();
});
