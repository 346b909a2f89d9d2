// Stand-in for the app's backend (the app's own server-side cloud code can't be had): seed data.
// Creates a school, a class, a teacher, a parent and two kids in the classes and columns the app reads
// (DBUtil's FormSchoolObject, FormClassObject, FormTeacherObject, FormParentObject, insertKid), a pick-up
// person (FormPickDropObject), a class message and a family message (validateAndUpdateMessageInDb), the
// school's and family's roles, and the app's AppProperties row (UpdateCheck; the build's own version, so no
// update is offered). Login users are made by function_otpcheckNew.
// Idempotent: each object is found by its key and updated, else created. Run against the running
// server: `node seed.js` or `npm run seed` (env PARSE_PORT, PARSE_APP_ID, PARSE_MASTER_KEY as in start.sh).
'use strict';
const BASE = `http://127.0.0.1:${process.env.PARSE_PORT || 1337}/parse`;
const HEADERS = {
  'X-Parse-Application-Id': process.env.PARSE_APP_ID || 'juniorAppId',
  'X-Parse-Master-Key': process.env.PARSE_MASTER_KEY || 'juniorMasterKey',
  'Content-Type': 'application/json',
};
const FAMILY_ID = 'seed-family-0001';
const PHONES = { teacher: '+919990000001', parent: '+12025550101', kid1: '+12025550102', kid2: '+12025550103' };

async function api(method, path, body) {
  const res = await fetch(BASE + path, { method, headers: HEADERS, body: body && JSON.stringify(body) });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${path}: ${JSON.stringify(json)}`);
  return json;
}

// find className by the fields in key; update it with fields, or create it; returns the objectId
async function upsert(className, key, fields) {
  const found = await api('GET', `/classes/${className}?limit=1&where=${encodeURIComponent(JSON.stringify(key))}`);
  const data = { ...key, ...fields };
  if (found.results.length > 0) {
    const id = found.results[0].objectId;
    await api('PUT', `/classes/${className}/${id}`, data);
    return id;
  }
  return (await api('POST', `/classes/${className}`, data)).objectId;
}

const date = (iso) => ({ __type: 'Date', iso });

// adds the String columns that the app's queries name before any row holds them (Parse on PostgreSQL finds
// nothing when a query, or one branch of an $or, names a column its class doesn't have yet)
async function addColumns(className, names) {
  const res = await fetch(`${BASE}/schemas/${className}`, { headers: HEADERS });
  const have = res.ok ? (await res.json()).fields : null;
  const fields = {};
  for (const name of names) if (!have || !have[name]) fields[name] = { type: 'String' };
  if (Object.keys(fields).length > 0) await api(have ? 'PUT' : 'POST', `/schemas/${className}`, { className, fields });
}

async function main() {
  const schoolId = await upsert('School', { Name: 'Seed Test School' }, {
    EMail: 'school@example.com', primaryPhoneNumber: '+12025550100', Address: '1 Test Street', countryCode: '+1',
  });
  const classId = await upsert('ClassRoom', { Name: 'Class 1A', SchoolID: schoolId }, {
    Standard: '1', classroomType: 1, isDeleted: false,
  });
  const teacherId = await upsert('Teacher', { PhoneNumber: PHONES.teacher }, {
    Name: 'Tara Teacher', EMail: 'teacher@example.com', SchoolID: schoolId, ClassRooms: [classId],
    Role: 1, designation: 'Class Teacher', deleted: false,
  });
  const parentId = await upsert('Parent', { PhoneNumber: PHONES.parent }, {
    Name: 'Pat Parent', EMail: 'parent@example.com', Relation: 'Mother', FamilyID: FAMILY_ID, NotificationChoice: 16127,
  });
  const kid1Id = await upsert('Kid', { Name: 'Kim Kid', FamilyID: FAMILY_ID }, {
    SchoolID: schoolId, ClassRoomID: classId, Gender: 'female', DateOfBirth: date('2019-03-14T00:00:00.000Z'),
    phoneNumber: PHONES.kid1, Deleted: false,
  });
  const kid2Id = await upsert('Kid', { Name: 'Kai Kid', FamilyID: FAMILY_ID }, {
    SchoolID: schoolId, ClassRoomID: classId, Gender: 'male', DateOfBirth: date('2020-07-02T00:00:00.000Z'),
    phoneNumber: PHONES.kid2, Deleted: false,
  });
  const pickDropId = await upsert('PickNDrop', { KidID: kid1Id, PersonName: 'Gus Grandpa' }, {
    Relation: 'Grandfather', MobileNumber: '+12025550104', Type: 0, Deleted: false,
  });
  // messages as JuniorComposeMessageActivity sends them: to the class, and to one kid's family
  const sender = { Type: 1, SenderId: teacherId, Sender: PHONES.teacher, SenderRole: 1, defaultSchoolId: schoolId,
    groupSchoolId: schoolId, isDeleted: false };
  const classMessageId = await upsert('Messages', { Message: 'Welcome to Class 1A!' }, { ...sender, ClassID: classId });
  const familyMessageId = await upsert('Messages', { Message: 'Kim did great at painting today.' }, {
    ...sender, ClassID: classId, FamilyID: FAMILY_ID, KidID: kid1Id,
  });
  // the roles the app's ACLs name (getRolesAccessToUser adds the logged-in users)
  const publicRead = { '*': { read: true } };
  for (const name of [`${schoolId}_Admin`, `${schoolId}_Teacher`, `${FAMILY_ID}_Role`]) {
    await upsert('_Role', { name }, { ACL: publicRead });
  }
  // UpdateCheck: an update is offered when appVersionCode is above the installed versionCode (manifest: 213)
  const appPropertiesId = await upsert('AppProperties', { platform: 'ANDROID', appIdentifier: 'com.aldetia' }, {
    appVersionCode: 213, mandatoryUpdateRequired: false, mandatoryUpdateLastDate: date('2030-01-01T00:00:00.000Z'),
  });
  // learning and diary: the school's feature switches as JuniorInformationActivity.getFeaturesList reads them
  // (0 activity tracking, 1 attendance, 2 diary, 10 parents' activity tracking, 16 SMS on alert, 19 e-learning,
  // 20 go live: off), a subject with a rated measure and two activities (LearningUtil), and a meal routine
  // with one menu item and a nap routine (DBUtil.getDiaryFromParseAndAddInSQL)
  await upsert('School', { Name: 'Seed Test School' }, { featuresList: [1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 2, 0, 0, 1, 0] });
  const scaleId = await upsert('LearningScaleType', { name: 'Seed rating scale' }, { scaleType: 1 });
  const measureId = await upsert('LearningMeasures', { name: 'Speaking', schoolId }, { scaleType: 1, scaleId });
  const categoryId = await upsert('LearningCategory', { name: 'Language', schoolId }, { order: 1, isDeleted: false });
  await upsert('LearningCategoryMeasuresMap', { category: categoryId, measure: measureId }, {});
  const activityIds = [];
  for (const [orderBy, name, description] of [[1, 'Story time', 'Listen to a story and retell it.'],
    [2, 'Rhyme recital', 'Say a rhyme aloud to the class.']]) {
    activityIds.push(await upsert('LearningActivity', { name, category: categoryId }, {
      schoolId, orderBy, month: 1, description, isDeleted: false,
    }));
  }
  const diaryId = await upsert('DiaryFeatures', { routine: 'Meals', schoolId }, { type: 11, order: 1, isDeleted: false });
  await upsert('DiaryItems', { name: 'Lunch', diaryFeatureId: diaryId }, { measures: ['All', 'Most', 'Some', 'None'] });
  const napId = await upsert('DiaryFeatures', { routine: 'Nap', schoolId }, { type: 21, order: 2, isDeleted: false });
  await addColumns('DiaryRecord', ['diarySessionId', 'receiverId', 'diaryFeaturesId']);
  // messaging: the school's SMS credits (JuniorComposeMessageActivity.GetFeatureLimit); a class poll with two options
  // and Kim's vote (JuniorPollDetailActivity); a running bus trip with its log and driver, told to Kim's family in a
  // transport message (MessageFragment.GotoMapActivity, JuniorMapsActivity; the bus's GPSTrackerData comes live)
  await upsert('MessageCredits', { type: 'sms', schoolId }, { balance: 10 });
  const pollId = await upsert('Poll', { question: 'Which day suits the class picnic?', schoolId }, {
    createdBy: teacherId, audienceType: 2, audienceId: classId, pollEndsAt: date('2030-06-01T10:00:00.000Z'), isDeleted: false,
  });
  const optionIds = [];
  for (const [order, option] of [[1, 'Friday'], [2, 'Saturday']]) optionIds.push(await upsert('PollOptions', { pollId, order }, { option }));
  await upsert('PollResults', { pollId, kidId: kid1Id }, { pollOptionId: optionIds[0], selectedOption: 'Friday', userId: parentId });
  const staffId = await upsert('TransportStaff', { phoneNumber: '+12025550105' }, { name: 'Dan Driver', role: '5' });
  const tripId = await upsert('Trip', { name: 'Morning bus', schoolId }, { tripStatus: 1, isDeviceBased: false });
  const tripLogId = await upsert('TripLog', { tripId }, { staffId });
  await upsert('Messages', { tripLogId }, { Type: 71, Message: 'The morning bus has left school.', ClassID: classId,
    FamilyID: FAMILY_ID, KidID: kid1Id, defaultSchoolId: schoolId, groupSchoolId: schoolId, isDeleted: false });
  console.log(JSON.stringify({ pollId, tripId, tripLogId }));
  console.log(JSON.stringify({ schoolId, classId, teacherId, parentId, kidIds: [kid1Id, kid2Id], familyId: FAMILY_ID,
    pickDropId, messageIds: [classMessageId, familyMessageId], appPropertiesId, categoryId, activityIds, diaryIds: [diaryId, napId] }));
  console.log(`teacher ${PHONES.teacher} (teacher@example.com)`);
  console.log(`parent  ${PHONES.parent} (parent@example.com)`);
  console.log(`kids    ${PHONES.kid1}, ${PHONES.kid2}`);
}
main().catch((e) => { console.error(e.message); process.exit(1); });
