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
  // attendance, kids, teachers and groups: the school's institute (a director signs in through it; School "deleted"
  // is read by the director's school query), a director (Role 3), a second teacher of the class, and a group of the
  // class with Kim and Tara (GroupMap userType 1 kid, 2 teacher)
  const instituteId = await upsert('Institute', { name: 'Seed Test Institute' }, {});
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
  console.log(JSON.stringify({ schoolId, classId, teacherId, parentId, kidIds: [kid1Id, kid2Id], familyId: FAMILY_ID,
    pickDropId, messageIds: [classMessageId, familyMessageId], appPropertiesId }));
  console.log(`teacher ${PHONES.teacher} (teacher@example.com)`);
  console.log(`parent  ${PHONES.parent} (parent@example.com)`);
  console.log(`kids    ${PHONES.kid1}, ${PHONES.kid2}`);
}
main().catch((e) => { console.error(e.message); process.exit(1); });
