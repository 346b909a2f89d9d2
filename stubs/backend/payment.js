// Stand-in for the outside card payment services (a hosted service that can't be had here), served by server.js
// under /payment; the app reaches it through settings: the manifest's com.sytetix.lib.JSON_URL
// (BillingShippingActivity's payment types) and a school's PaymentOptions devPayURL / prodPayURL (PayU's hash).
// It takes no payment: the payment screens themselves are stand-ins that answer unpaid.
'use strict';
const crypto = require('crypto');
const express = require('express');

const SALT = process.env.PAYMENT_SALT || 'stand-in-salt'; // the merchant's secret salt, which only the server holds
const CARDS = {
  OPTCRDC: ['Credit Card', ['Visa', 'MasterCard', 'Amex']],
  OPTDBCRD: ['Debit Card', ['Visa Debit', 'MasterCard Debit']],
  OPTNBK: ['Net Banking', ['State Bank', 'City Bank']],
};

const router = express.Router();
router.use(express.urlencoded({ extended: false }));

// BillingShippingActivity: command=getJsonDataVault, currency, amount -> {payOptions: [{payOpt, payOptDesc,
// cardsList: [{cardName, cardType, payOptType, dataAcceptedAt, status}]}]}; only INR is offered
router.post('/transaction/transaction.do', (req, res) => {
  const { command, currency, amount } = req.body;
  if (command !== 'getJsonDataVault') return res.status(400).json({ error: `unknown command ${command}` });
  const payOptions = currency !== 'INR' || !(parseFloat(amount) > 0) ? [] : Object.entries(CARDS).map(([payOpt, [payOptDesc, names]]) => ({
    payOpt, payOptDesc,
    cardsList: names.map((cardName) => ({ cardName, cardType: payOptDesc.split(' ')[0].toUpperCase(), payOptType: payOpt, dataAcceptedAt: 'CCAvenue', status: 'ACTI' })),
  }));
  res.json({ amount, currency, payOptions });
});

const sha512 = (...parts) => crypto.createHash('sha512').update([...parts, SALT].join('|')).digest('hex');

// JuniorPaymentGatewayIntegration: key, amount, txnid, email, productinfo, firstname, udf1..udf5, user_credentials ->
// the hashes that the payment SDK sends with the payment
router.post('/PayUHash.php', (req, res) => {
  const p = req.body;
  if (!p.key || !p.txnid || !p.amount) return res.status(400).json({ error: 'key, txnid and amount are required' });
  const udf = [1, 2, 3, 4, 5].map((i) => p[`udf${i}`] || '');
  res.json({
    payment_hash: sha512(p.key, p.txnid, p.amount, p.productinfo, p.firstname, p.email, ...udf, '', '', '', '', ''),
    vas_for_mobile_sdk_hash: sha512(p.key, 'vas_for_mobile_sdk', 'default'),
    payment_related_details_for_mobile_sdk_hash: sha512(p.key, 'payment_related_details_for_mobile_sdk', p.user_credentials || 'default'),
  });
});

module.exports = router;
