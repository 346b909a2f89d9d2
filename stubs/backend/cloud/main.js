// Stand-in for the app's backend cloud code (the app's own server-side cloud code can't be had).
// Worked out from the app's callers: JuniorRegistrationActivity (function_verifyPhoneNumber) and
// JuniorOTPActivity (requestOTPNew, resendOTPThroughVoice). Nothing is sent (no SMS/voice host here):
// OTPs are stored in class OTP (no public access; read them with the master key).
'use strict';
const crypto = require('crypto');

const PENDING_MS = 5 * 60 * 1000; // the app asks for a new OTP at most every five minutes
const M = { useMasterKey: true };

// "+15550100", "15550100" -> "+15550100"; e-mail addresses stay as they are
function normalize(value) {
  const v = String(value || '').replace(/\s/g, '');
  return v.includes('@') || v.startsWith('+') || v === '' ? v : '+' + v;
}

// Where a phone number or e-mail can belong: Teacher, Parent, Kid (student login), as DBUtil reads them.
async function findUser(value) {
  const isEmail = value.includes('@');
  const values = isEmail ? [value, value.toLowerCase()] : [value, value.substring(1)];
  const sources = [
    ['Teacher', isEmail ? 'EMail' : 'PhoneNumber', 'PhoneNumber', 'deleted'],
    ['Parent', isEmail ? 'EMail' : 'PhoneNumber', 'PhoneNumber', null],
    ['Kid', isEmail ? 'email' : 'phoneNumber', 'phoneNumber', 'Deleted'],
  ];
  for (const [cls, key, phoneKey, deleted] of sources) {
    const q = new Parse.Query(cls);
    q.containedIn(key, values);
    if (deleted) q.notEqualTo(deleted, true);
    const user = await q.first(M);
    if (user) return { user, phone: isEmail ? normalize(user.get(phoneKey)) : value };
  }
  return null;
}

// The newest OTP of the phone if younger than PENDING_MS, else a new 4-digit one (the app reads 4 digits).
async function pendingOrNewOtp(phone, fields) {
  const q = new Parse.Query('OTP');
  q.equalTo('phoneNumber', phone);
  q.greaterThan('createdAt', new Date(Date.now() - PENDING_MS));
  q.descending('createdAt');
  const pending = await q.first(M);
  if (pending) return pending;
  const code = String(crypto.randomInt(1000, 10000));
  const otp = new Parse.Object('OTP');
  otp.set({ phoneNumber: phone, code, message: `OTP: ${code} is your verification code.` });
  for (const [key, value] of Object.entries(fields)) if (value != null) otp.set(key, value);
  otp.setACL(new Parse.ACL());
  return otp.save(null, M);
}

async function requireUser(phone) {
  if (!phone) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'userPhoneNumber is required');
  if (!(await findUser(phone))) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No user with this phone number');
}

// {PhoneNumber: "+<digits>" or e-mail, newVersion} -> {UserExists: Boolean, UserId: phone of the user ("+<digits>"),
// or the e-mail if that user has no phone; absent when UserExists is false}
Parse.Cloud.define('function_verifyPhoneNumber', async (req) => {
  const value = normalize(req.params.PhoneNumber);
  const found = value ? await findUser(value) : null;
  if (!found) return { UserExists: false };
  return { UserExists: true, UserId: found.phone || value };
});

// {userPhoneNumber: UserId, installationID, appVersion, appIdentifier} -> "OTP sent"
Parse.Cloud.define('requestOTPNew', async (req) => {
  const phone = normalize(req.params.userPhoneNumber);
  await requireUser(phone);
  await pendingOrNewOtp(phone, {
    channel: 'sms',
    installationId: req.params.installationID,
    appVersion: req.params.appVersion,
    appIdentifier: req.params.appIdentifier,
  });
  return 'OTP sent';
});

// {userPhoneNumber: UserId without "+"} -> "OTP call placed" (same pending OTP as requestOTPNew)
Parse.Cloud.define('resendOTPThroughVoice', async (req) => {
  const phone = normalize(req.params.userPhoneNumber);
  await requireUser(phone);
  await pendingOrNewOtp(phone, { channel: 'voice' });
  return 'OTP call placed';
});
