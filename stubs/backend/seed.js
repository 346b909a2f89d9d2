// Stand-in for the app's backend (the app's own server-side cloud code can't be had): seed data.
// Creates a school, a class, a teacher, a parent and two kids in the classes and columns the app reads
// (DBUtil's FormSchoolObject, FormClassObject, FormTeacherObject, FormParentObject, insertKid), a pick-up
// person (FormPickDropObject), a class message and a family message (validateAndUpdateMessageInDb), the
// school's and family's roles, and the app's AppProperties row (UpdateCheck; the build's own version, so no
// update is offered). Login users are made by function_otpcheckNew.
// Idempotent: each object is found by its key and updated, else created. Run against the running
// server: `node seed.js` or `npm run seed` (env PARSE_PORT, PARSE_APP_ID, PARSE_MASTER_KEY as in start.sh).
'use strict';
const fs = require('fs');
const path = require('path');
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

// adds the columns {name: type} that className doesn't have yet (Parse on PostgreSQL finds nothing when a
// query names a missing column, even in $exists: false or one branch of an $or)
async function addColumns(className, columns) {
  const known = await fetch(`${BASE}/schemas/${className}`, { headers: HEADERS }).then((r) => r.json());
  const fields = {};
  for (const [name, type] of Object.entries(columns)) if (!(known.fields || {})[name]) fields[name] = { type };
  if (Object.keys(fields).length > 0) await api(known.fields ? 'PUT' : 'POST', `/schemas/${className}`, { className, fields });
}

// upsert, with the file (uploaded once) in each of fileFields
async function upsertWithFile(className, key, fields, fileFields, name, type, bytes) {
  const found = await api('GET', `/classes/${className}?limit=1&where=${encodeURIComponent(JSON.stringify(key))}`);
  let file = found.results.length > 0 ? found.results[0][fileFields[0]] : null;
  if (!file) {
    const res = await fetch(`${BASE}/files/${name}`, { method: 'POST', headers: { ...HEADERS, 'Content-Type': type }, body: bytes });
    file = { __type: 'File', name: (await res.json()).name };
  }
  return upsert(className, key, { ...fields, ...Object.fromEntries(fileFields.map((f) => [f, file])) });
}

const date = (iso) => ({ __type: 'Date', iso });

async function main() {
  const schoolId = await upsert('School', { Name: 'Seed Test School' }, {
    EMail: 'school@example.com', primaryPhoneNumber: '+12025550100', Address: '1 Test Street', countryCode: '+1', schoolType: 1,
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
  await upsert('PickNDrop', { KidID: kid2Id, PersonName: 'Dora Dad' }, {
    Relation: 'Father', MobileNumber: '+12025550108', Type: 0, Deleted: false,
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
  // calendar: a class event today and a holiday the next day of this month (the day before on its last day), as
  // JuniorComposeMessageActivity saves reminders (the server posts each new one to the feed); the Reminder columns
  // that the calendar's sync (ParseUtil.getParseRemindersFor*) queries
  const now = new Date();
  const at = (dayOffset, hour) =>
    new Date(Date.UTC(now.getUTCFullYear(), now.getUTCMonth(), now.getUTCDate() + dayOffset, hour));
  const nextDay = at(1, 0).getUTCMonth() === now.getUTCMonth() ? 1 : -1;
  await addColumns('Reminder', { classId: 'String', groupId: 'String', familyId: 'String', kidId: 'String',
    schoolId: 'String', receiver: 'String' });
  const reminder = { status: true, senderId: teacherId, classId, defaultSchoolId: schoolId,
    remindingPreference: 0, type: 5, isDeleted: false };
  const reminderIds = [
    await upsert('Reminder', { message: 'Sports day on the field' }, { ...reminder, title: 'Event', eventType: 1,
      reminderTime: date(at(0, 23).toISOString()) }),
    await upsert('Reminder', { message: 'School closed for the winter fair' }, { ...reminder, title: 'Holiday',
      eventType: 2, reminderTime: date(at(nextDay, 0).toISOString()) }),
  ];
  // a centre head (Role 2): live classes for @All
  const centerHeadId = await upsert('Teacher', { PhoneNumber: '+919990000002' }, {
    Name: 'Cora Centerhead', EMail: 'centerhead@example.com', SchoolID: schoolId, ClassRooms: [classId], Role: 2,
    designation: 'Centre Head', deleted: false,
  });
  // marketplace: a home card for everyone (MediaCategories, ParseUtil.getHomePageCards) that lists the school's
  // stories (MediaLink tagged "story"), and the all-products screen's events and products
  const cardId = await upsert('MediaCategories', { title: 'School stories' }, {
    subTitle: 'Stories from our classes', userType: 'ALL', appIdentifiers: 'com.aldetia', targetAudienceId: schoolId,
    targetType: 'BLOGLIST', dataTableName: 'MediaLink', filters: ['story'], order: 1, backgroundHex: '#7E58FF',
    isDeleted: false,
  });
  const storyIds = [];
  for (const [title, description] of [['Our sports day', 'Races, relays and a tug of war.'],
    ['Visit to the farm', 'The class met the goats and fed the hens.']]) {
    storyIds.push(await upsert('MediaLink', { title, targetAudienceId: schoolId }, {
      description, mediaType: 'TEXT', tags: ['story'], createdBy: teacherId, isDeleted: false,
    }));
  }
  for (const [className, title, subtitle] of [['Event', 'Summer camp', 'Two weeks of outdoor fun'],
    ['Event', 'Art workshop', 'Painting with clay and colours'], ['Product', 'Story book set', 'Ten picture books'],
    ['Product', 'Building blocks', 'A box of 100 blocks']]) {
    await upsert(className, { title }, { subtitle });
  }
  // medical: the vaccination schedule (VaccinationMasterList)
  for (const [vaccineName, vaccinationAgeMonths] of [['Polio (IPV)', 2], ['Measles (MMR)', 12]]) {
    await upsert('VaccinationMasterList', { vaccineName }, { vaccinationAgeMonths });
  }
  // transport: Kim rides a morning (pick-up) and an evening (drop) bus, one stop each (TripStopChildMap); the
  // morning bus is on its way (tripStatus 1)
  const tripIds = [];
  for (const [name, driver, state] of [['Morning bus', 'pickupDriverId', { tripStatus: 1, isDeviceBased: false }],
    ['Evening bus', 'dropDriverId', {}]]) {
    const tripId = await upsert('Trip', { name, schoolId }, { [driver]: teacherId, deleted: false, ...state });
    await upsert('TripStopChildMap', { kidId: kid1Id, tripId }, {});
    tripIds.push(tripId);
  }
  // CCTV: two cameras of Class 1A that the kids may be watched on, one open all day, one only 00:00-00:01
  const cameraIds = [];
  for (const [name, start, end] of [['Play room', '00:00', '23:59'], ['Nap room', '00:00', '00:01']]) {
    const cameraId = await upsert('Camera', { name, schoolId }, {
      classes: [classId], kids: [kid1Id, kid2Id], cloudId: `seed-${name.replace(' ', '-').toLowerCase()}`,
      deleted: false,
    });
    const time = (hm) => date(`2020-01-01T${hm}:00.000Z`);
    await upsert('CameraAccess', { cameraId }, { startTime: time(start), endTime: time(end), isDeleted: false });
    cameraIds.push(cameraId);
  }
  // gallery: a class message with a two-photo album (Album rows share the message's albumId and tags); files folder: a
  // document for Class 1A and one for the whole school (Files). The file columns are uploaded once.
  await addColumns('Messages', { groupId: 'String', albumId: 'String', SchoolID: 'String' });
  const photo = fs.readFileSync(path.join(__dirname, '../../src/main/res/drawable/gallery.png'));
  const albumId = 'seed-album-sports-day';
  const albumIds = [];
  for (const i of [1, 2]) {
    albumIds.push(await upsertWithFile('Album', { albumId, order: i }, { type: 1, tags: ['sports', 'races'] },
      ['image', 'thumbnailImage'], `sports-day-${i}.png`, 'image/png', photo));
  }
  const albumMessageId = await upsert('Messages', { Message: 'Photos from the sports day' }, {
    ...sender, ClassID: classId, albumId,
  });
  const fileIds = [];
  for (const [name, recipientId] of [['Class timetable', classId], ['School calendar', schoolId]]) {
    fileIds.push(await upsertWithFile('Files', { name, schoolId }, {
      fileDescription: `${name} for this term`, recipientId, recipientType: recipientId === classId ? 2 : 1,
      createdBy: teacherId, isDeleted: false,
    }, ['file'], `${name.replace(' ', '-').toLowerCase()}.pdf`, 'application/pdf', Buffer.from('%PDF-1.4\n%%EOF\n')));
  }
  // learning and diary: the school's feature switches as JuniorInformationActivity.getFeaturesList reads them
  // (index: 0 activity tracking, 1 attendance, 2 diary, 3 payments, 4 pick-up persons, 5 medical, 2 = with insurance,
  // 6 transport, 10 parents' activity tracking, 13 expenses, 14 CCTV, 2 = parents watch without a check-in,
  // 16 SMS on alert, 19 e-learning; 20 go live: off), a subject with a rated measure and two activities (LearningUtil),
  // and a meal routine with one menu item and a nap routine (DBUtil.getDiaryFromParseAndAddInSQL)
  await upsert('School', { Name: 'Seed Test School' }, { featuresList: [1, 1, 1, 1, 1, 2, 1, 0, 0, 0, 1, 0, 0, 1, 2, 0, 2, 0, 0, 1, 0] });
  // help videos (JuniorHelpVideosActivity: all for staff, those marked isForParent for parents; videoURL is the YouTube id)
  for (const [title, description, videoURL, isForParent] of [['Writing to the school', 'Send a message to the class teacher',
    'parentMessage', true], ['Taking attendance', 'Mark a class present or absent', 'staffAttendance', false]]) {
    await upsert('Help', { title }, { description, videoURL, isForParent });
  }
  // the parents' survey of the school: a question of each scale (1 stars, 2 text, 3 thumbs) for its type
  // (JuniorParentFeedbackCollectionActivity, ParentFeedbackAdapter)
  for (const [scaleType, name] of [[1, 'How happy are you with the teaching?'], [2, 'What should the school do better?'],
    [3, 'Would you recommend the school?']]) await upsert('SchoolRatingParams', { name, schoolType: 1 }, { scaleType });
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
  await addColumns('DiaryRecord', { diarySessionId: 'String', receiverId: 'String', diaryFeaturesId: 'String' });
  // messaging: the school's SMS credits (JuniorComposeMessageActivity.GetFeatureLimit); a class poll with two options
  // and Kim's vote (JuniorPollDetailActivity); the morning bus's log and driver, told to Kim's family in a
  // transport message (MessageFragment.GotoMapActivity, JuniorMapsActivity; the bus's GPSTrackerData comes live)
  await upsert('MessageCredits', { type: 'sms', schoolId }, { balance: 10 });
  const pollId = await upsert('Poll', { question: 'Which day suits the class picnic?', schoolId }, {
    createdBy: teacherId, audienceType: 2, audienceId: classId, pollEndsAt: date('2030-06-01T10:00:00.000Z'), isDeleted: false,
  });
  const optionIds = [];
  for (const [order, option] of [[1, 'Friday'], [2, 'Saturday']]) optionIds.push(await upsert('PollOptions', { pollId, order }, { option }));
  await upsert('PollResults', { pollId, kidId: kid1Id }, { pollOptionId: optionIds[0], selectedOption: 'Friday', userId: parentId });
  const staffId = await upsert('TransportStaff', { phoneNumber: '+12025550105' }, { name: 'Dan Driver', role: '5' });
  const tripId = tripIds[0];
  const tripLogId = await upsert('TripLog', { tripId }, { staffId });
  await upsert('Messages', { tripLogId }, { Type: 71, Message: 'The morning bus has left school.', ClassID: classId,
    FamilyID: FAMILY_ID, KidID: kid1Id, defaultSchoolId: schoolId, groupSchoolId: schoolId, isDeleted: false });
  console.log(JSON.stringify({ pollId, tripId, tripLogId }));
  // fees: a centre head with the payment-admin right (TeacherPermissions index 11; index 3 writes payments), the
  // school's payment options (bank, gateways; PayU's hash from the payment stand-in on this machine, server.js),
  // the card charges (class CCAvenue), a fee template of two items and the app subscription's price
  await upsert('Teacher', { PhoneNumber: '+919990000011' }, {
    Name: 'Ada Accounts', EMail: 'accounts@example.com', SchoolID: schoolId, ClassRooms: [classId], Role: 2,
    designation: 'Accountant', featurePermissions: [2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1], deleted: false,
  });
  await upsert('PaymentOptions', { schoolId }, {
    bankName: 'Test Bank', accNo: '000123456789', accountName: 'Seed Test School', paymentGateway: true, editable: true,
    enabledOptions: [1, 2, 1, 0], payUMerchantKey: 'stand-in-key', devPayURL: `${BASE.replace(/\/parse$/, '')}/payment`,
    apMerchantId: 'stand-in', apUserName: 'stand-in', apPassword: 'stand-in', apAPIKey: 'stand-in',
  });
  for (const [paymentType, commissionPercentage, flatFee] of [['OPTCRDC', 2, 0], ['OPTDBCRD', 1, 0], ['OPTNBK', 0, 25]]) {
    await upsert('CCAvenue', { paymentType }, { paymentOption: '', minAmount: 0, commissionPercentage, flatFee, tax: 18 });
  }
  const feeTemplateId = await upsert('FeeTemplate', { schoolId, name: 'Term 1 fees' }, { isDeleted: false });
  for (const [itemDescription, amount, dueDate] of [['Tuition', 1500, '2030-06-30'], ['Books', 300, '2030-07-15']]) {
    await upsert('FeeTemplateItems', { templateId: feeTemplateId, itemDescription }, {
      amount, totalAmount: amount, discount: 0, discountType: 1, dueDate: date(`${dueDate}T00:00:00.000Z`),
    });
  }
  await upsert('SubscriptionPricing', { schoolId }, { price: 499, priceType: 1, tax: 0 });
  // the expense book: the school's institute (each expense, category and payee is filed under it too; set below), tax codes
  const instituteId = await upsert('Institute', { name: 'Seed Test Institute' }, {});
  await upsert('TaxSlab', { title: 'GST 18%' }, { tax: 18, isGST: true });
  await upsert('TaxSlab', { title: 'No tax' }, { tax: 0, isGST: false });
  // the expense book's lists are asked for by schoolId, or instituteId, or isDefault
  // (ParseUtil.getParseObjectsForExpanseRelated): each branch of that $or needs its column
  for (const className of ['ExpenseCategory', 'Supplier', 'ExpenseTags']) {
    await addColumns(className, { schoolId: 'String', instituteId: 'String', isDefault: 'Boolean' });
  }
  // attendance, kids, teachers and groups: the school's institute (a director signs in through it; School "deleted"
  // is read by the director's school query), a director (Role 3), a second teacher of the class, and a group of the
  // class with Kim and Tara (GroupMap userType 1 kid, 2 teacher)
  await api('PUT', `/classes/School/${schoolId}`, { instituteId, deleted: false });
  await upsert('Teacher', { PhoneNumber: '+919990000003' }, {
    Name: 'Dana Director', EMail: 'director@example.com', SchoolID: schoolId, instituteId, Role: 3,
    designation: 'Director', deleted: false,
  });
  await upsert('Teacher', { PhoneNumber: '+919990000004' }, {
    Name: 'Theo Teacher', EMail: 'teacher2@example.com', SchoolID: schoolId, ClassRooms: [classId], Role: 1,
    designation: 'Assistant Teacher', deleted: false,
  });
  // each kid's QR card carries its objectId (Kid tagId, as the scanner looks kids up); Kai also goes to the
  // school's daycare class (classroomType 2, Kid daycareClassId)
  const daycareId = await upsert('ClassRoom', { Name: 'Daycare', SchoolID: schoolId }, { classroomType: 2, isDeleted: false });
  await api('PUT', `/classes/Kid/${kid1Id}`, { tagId: kid1Id });
  await api('PUT', `/classes/Kid/${kid2Id}`, { tagId: kid2Id, daycareClassId: daycareId });
  const groupId = await upsert('Group', { name: 'Class 1A Readers', schoolId }, { ownerId: teacherId, type: 0, deleted: false });
  for (const [userId, userType] of [[kid1Id, 1], [teacherId, 2]]) {
    await upsert('GroupMap', { groupId, userId }, { userType, isDeleted: false });
  }
  // kids, teachers and groups: a second class of the school that kids can be moved to
  const class1BId = await upsert('ClassRoom', { Name: 'Class 1B', SchoolID: schoolId }, { Standard: '1', classroomType: 1, isDeleted: false });
  // the home screen's nudges (JuniorConfirmationActivity 3, 4, 5): a new family whose kid in Class 1B has a fee
  // pending, no pick-up person and no birthdate
  const newFamily = 'seed-family-0002';
  await upsert('Parent', { PhoneNumber: '+12025550106' }, { Name: 'Nina Newparent', Relation: 'Mother', FamilyID: newFamily,
    NotificationChoice: 16127 });
  const noaId = await upsert('Kid', { Name: 'Noa Kid', FamilyID: newFamily }, { SchoolID: schoolId, ClassRoomID: class1BId,
    Gender: 'female', Deleted: false });
  await upsert('_Role', { name: `${newFamily}_Role` }, { ACL: publicRead });
  await upsert('Invoice', { recipientId: noaId, title: 'Term 1 tuition' }, { schoolId, amount: '1200', invoiceNumber: 'N1',
    paidStatus: 0, isDeleted: false, dueDate: date('2030-06-30T00:00:00.000Z') });
  // the school's place: self check-in by QR is allowed within 250 m of it (JuniorSelfQRActivity)
  await api('PUT', `/classes/School/${schoolId}`, { location: { __type: 'GeoPoint', latitude: 12.9716, longitude: 77.5946 } });
  console.log(JSON.stringify({ schoolId, classId, teacherId, parentId, kidIds: [kid1Id, kid2Id], familyId: FAMILY_ID,
    pickDropId, messageIds: [classMessageId, familyMessageId], appPropertiesId, reminderIds,
    centerHeadId, cardId, storyIds, tripIds, cameraIds, albumIds, albumMessageId, fileIds, categoryId, activityIds,
    diaryIds: [diaryId, napId] }));
  console.log(`teacher ${PHONES.teacher} (teacher@example.com)`);
  console.log(`parent  ${PHONES.parent} (parent@example.com)`);
  console.log(`kids    ${PHONES.kid1}, ${PHONES.kid2}`);
}
main().catch((e) => { console.error(e.message); process.exit(1); });
