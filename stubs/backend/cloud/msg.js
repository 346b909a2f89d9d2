// Stand-in for the app's backend cloud code (the app's own server-side cloud code can't be had), messaging area:
// the SMS credits that an alert sent by SMS uses, and the flag that a new poll starts with. Worked out from the
// app's callers: JuniorComposeMessageActivity (GetFeatureLimit, SMSInfoDialog, SaveMessageInBackground,
// savePollIntoParse) and ParseUtil.getParsePollObjectsForGivenKidId, each noted below. No SMS is sent.
'use strict';
const { M, findAny, byIds, unique, kidsOfClasses, parentsOf } = require('./main');

const SMS_LENGTH = 160; // JuniorComposeMessageActivity: one SMS per 160 characters of the alert

const alive = { deleted: { $ne: true } };

// The school's centre heads (Role 2) and the directors (Role 3) of its institute, as GetFeatureLimit adds them.
async function admins(school) {
  if (!school) return [];
  const wheres = [{ SchoolID: school.id, Role: 2, ...alive }];
  if (school.get('instituteId')) wheres.push({ instituteId: school.get('instituteId'), Role: 3, ...alive });
  return findAny('Teacher', wheres);
}

// The phone numbers that an alert reaches by SMS, as GetFeatureLimit counts them for its recipients: to the
// school (@All) the parents of all its kids and its staff; to a class or a kid the parents of those kids and the
// class's teachers with the school's admins; to a group its kids' parents and its teachers; to all teachers
// ("T") the school's staff; to one teacher that teacher.
async function smsPhones(message, school) {
  const schoolId = school && school.id;
  let kids = [];
  let staff = [];
  const receiver = message.get('Receiver');
  if (message.get('groupId')) {
    const maps = await findAny('GroupMap', [{ groupId: message.get('groupId'), isDeleted: { $ne: true } }]);
    const ids = maps.map((m) => m.get('userId'));
    kids = await byIds('Kid', ids);
    staff = await byIds('Teacher', ids);
  } else if (receiver === 'T' || (message.get('SchoolID') && !receiver)) {
    if (!receiver) kids = await findAny('Kid', [{ SchoolID: schoolId, Deleted: { $ne: true } }]);
    staff = [...(await findAny('Teacher', [{ SchoolID: schoolId, ...alive }])), ...(await admins(school))];
  } else if (receiver) {
    staff = await byIds('Teacher', [receiver]);
  } else if (message.get('ClassID')) {
    const classId = message.get('ClassID');
    kids = message.get('KidID') ? await byIds('Kid', [message.get('KidID')]) : await kidsOfClasses(schoolId, [classId]);
    staff = await findAny('Teacher', [{ ClassRooms: { $all: [classId] }, ...alive }]);
    if (staff.length > 0) staff.push(...(await admins(school)));
  }
  const parents = await parentsOf(kids);
  return unique([...parents, ...staff].map((p) => p.get('PhoneNumber')));
}

// The school's SMS credits: MessageCredits {type: "sms", schoolId}, else the one of its institute or franchise
// {type: "sms", instituteId}, as GetFeatureLimit reads them.
async function creditsOf(school) {
  if (!school) return null;
  const [own] = await findAny('MessageCredits', [{ type: 'sms', schoolId: school.id }]);
  if (own) return own;
  const groups = unique([school.get('instituteId'), school.get('franchiseId')]);
  const [shared] = await findAny('MessageCredits', [{ type: 'sms', instituteId: { $in: groups } }]);
  return shared || null;
}

// SaveMessageInBackground saves an alert (Type 2) with alertTypes ["app", "email", "sms"]; with "sms" it is sent
// by SMS to every phone number of its recipients, one SMS per 160 characters each. When such a message is first
// saved, the school's MessageCredits balance is lowered by those credits (SMSInfoDialog checks them beforehand).
Parse.Cloud.afterSave('Messages', async (req) => {
  const message = req.object;
  if (req.original || message.get('Type') !== 2 || !(message.get('alertTypes') || []).includes('sms')) return;
  const [school] = await byIds('School', [message.get('groupSchoolId') || message.get('SchoolID') || message.get('defaultSchoolId')]);
  const credits = await creditsOf(school);
  if (!credits) return;
  const perPhone = Math.ceil(String(message.get('Message') || '').length / SMS_LENGTH);
  const used = (await smsPhones(message, school)).length * perPhone;
  if (used === 0) return;
  credits.increment('balance', -used);
  await credits.save(null, M);
});

// JuniorComposeMessageActivity.savePollIntoParse saves a poll without isDeleted, and a parent's app finds its kids'
// polls by isDeleted == false (ParseUtil.getParsePollObjectsForGivenKidId): a new poll starts not deleted.
Parse.Cloud.beforeSave('Poll', (req) => {
  if (!req.original && req.object.get('isDeleted') === undefined) req.object.set('isDeleted', false);
});
