// Stand-in for the app's backend cloud code (the app's own server-side cloud code can't be had).
// Worked out from the app's callers: JuniorRegistrationActivity (function_verifyPhoneNumber),
// JuniorOTPActivity (requestOTPNew, resendOTPThroughVoice), JuniorProfileSelectionActivity and
// JuniorInformationActivity (login), DBUtil/ParseUtil/ClassUtil (families, messages, likes), each noted below.
// Nothing is sent (no SMS/voice host here):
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

// ---- Queries that tolerate columns the database doesn't have yet ----
// Parse on PostgreSQL finds nothing when a query names a column its class doesn't have yet, even in $ne,
// $exists: false or one branch of an $or. So each alternative ("where" object) is queried on its own and the
// results merged; a condition that a missing column always meets ($ne, $exists: false) is left out, and an
// alternative with any other condition on a missing column (or an empty $in) matches nothing.

async function fieldsOf(cls) {
  try {
    return new Set(Object.keys((await new Parse.Schema(cls).get()).fields));
  } catch (e) {
    return new Set(); // no such class yet
  }
}

function queryFor(cls, fields, where) {
  const kept = {};
  for (const [key, cond] of Object.entries(where)) {
    const ops = cond !== null && typeof cond === 'object' && !cond.__type ? cond : null;
    if (ops && Array.isArray(ops.$in) && ops.$in.length === 0) return null;
    if (fields.has(key)) kept[key] = cond;
    else if (!(ops && ('$ne' in ops || ops.$exists === false))) return null;
  }
  return Parse.Query.fromJSON(cls, { where: kept });
}

// Objects of cls matching any of the wheres; order "key" / "-key" and limit as in a single query.
async function findAny(cls, wheres, { order, limit } = {}) {
  const fields = await fieldsOf(cls);
  const found = new Map();
  for (const where of wheres) {
    const q = queryFor(cls, fields, where);
    if (!q) continue;
    let rows;
    if (limit) {
      if (order) order.startsWith('-') ? q.descending(order.substring(1)) : q.ascending(order);
      q.limit(limit);
      rows = await q.find(M);
    } else {
      rows = await q.findAll(M);
    }
    for (const row of rows) found.set(row.id, row);
  }
  const list = [...found.values()];
  if (order) {
    const key = order.replace(/^-/, '');
    const sign = order.startsWith('-') ? -1 : 1;
    const value = (o) => (key === 'createdAt' ? o.createdAt : key === 'updatedAt' ? o.updatedAt : o.get(key));
    list.sort((a, b) => sign * (value(a) < value(b) ? -1 : value(a) > value(b) ? 1 : 0));
  }
  return limit ? list.slice(0, limit) : list;
}

const unique = (list) => [...new Set(list.filter((v) => v != null && v !== ''))];
const byIds = (cls, ids) => findAny(cls, [{ objectId: { $in: unique(ids) } }]);
const dateJSON = (date) => ({ __type: 'Date', iso: date.toISOString() });

// ---- Array columns queried by equality (ParseUtil.getParseObjects("Teacher", "ClassRooms", classRoomId)) ----
// MongoDB matches equalTo(arrayColumn, value) against the array's elements; Parse on PostgreSQL fails on it
// ("invalid input syntax for type json"). Such a condition becomes containsAll([value]) before the query runs.
async function arrayEquality(req) {
  const json = req.query.toJSON();
  const where = json.where || {};
  let fields = null;
  for (const [key, value] of Object.entries(where)) {
    if (value === null || typeof value === 'object') continue;
    fields = fields || (await new Parse.Schema(req.query.className).get().then((s) => s.fields, () => ({})));
    if (fields[key] && fields[key].type === 'Array') where[key] = { $all: [value] };
  }
  req.query.withJSON(json);
}
Parse.Cloud.beforeFind('Teacher', arrayEquality);

// ---- Login: OTP check, profiles, login users, roles (JuniorProfileSelectionActivity, JuniorInformationActivity) ----

const OTP_VALID_MS = 30 * 60 * 1000; // an OTP stays usable for the whole login (profile screen, info screen)
const ROLE_NAME = /^[0-9a-zA-Z\-_ ]+$/;

// The OTP that requestOTPNew/resendOTPThroughVoice stored for the phone (or e-mail), if it is still valid.
async function otpIsValid(phone, code) {
  if (!phone || code == null || String(code) === '') return false;
  const q = new Parse.Query('OTP');
  q.equalTo('phoneNumber', phone);
  q.equalTo('code', String(code));
  q.greaterThan('createdAt', new Date(Date.now() - OTP_VALID_MS));
  return !!(await q.first(M));
}

// Every profile of a phone ("+<digits>", stored with or without "+") or e-mail: Teacher, Parent, the kids of
// those parents' families (KidObjects, as ParseUtil.getKidParseObjects), and kids that log in themselves with
// it (LoginKidObjects).
async function findProfiles(value) {
  const isEmail = value.includes('@');
  const forms = { $in: isEmail ? [value, value.toLowerCase()] : [value, value.substring(1)] };
  const [teachers, parents, loginKids] = await Promise.all([
    findAny('Teacher', [{ [isEmail ? 'EMail' : 'PhoneNumber']: forms, deleted: { $ne: true } }]),
    findAny('Parent', [{ [isEmail ? 'EMail' : 'PhoneNumber']: forms }]),
    findAny('Kid', [{ [isEmail ? 'email' : 'phoneNumber']: forms, Deleted: { $ne: true } }]),
  ]);
  const families = unique(parents.map((p) => p.get('FamilyID')));
  const kids = await findAny('Kid', [{ FamilyID: { $in: families }, SchoolID: { $exists: true }, Deleted: { $ne: true } }]);
  return { teachers, parents, kids, loginKids };
}

// The schools a teacher works for: SchoolID, "schools", and for a director (Role 3) / franchiser (Role >= 10)
// the schools of the institute / franchise.
async function teacherSchoolIds(teacher) {
  const ids = [teacher.get('SchoolID'), ...(teacher.get('schools') || [])];
  const role = teacher.get('Role') || 1;
  const key = role === 3 ? 'instituteId' : role >= 10 ? 'franchiseId' : null;
  if (key && teacher.get(key)) ids.push(...(await findAny('School', [{ [key]: teacher.get(key) }])).map((s) => s.id));
  return unique(ids);
}

// The app logs in with username = password = the chosen profile's objectId, after looking the user up (count on
// _User; it signs up when it finds none), so the user must exist and be publicly readable.
async function ensureLoginUser(username) {
  const q = new Parse.Query(Parse.User);
  q.equalTo('username', username);
  let user = await q.first(M);
  if (user && user.getACL() && user.getACL().getPublicReadAccess()) return;
  if (!user) {
    user = new Parse.User();
    user.set({ username, password: username });
  }
  const acl = user.getACL() || new Parse.ACL();
  acl.setPublicReadAccess(true);
  user.setACL(acl);
  await user.save(null, M);
}

async function getOrCreateRole(name) {
  const q = new Parse.Query(Parse.Role);
  q.equalTo('name', name);
  const role = await q.first(M);
  if (role) return role;
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true);
  return new Parse.Role(name, acl).save(null, M);
}

// {PhoneNumber: UserId of function_verifyPhoneNumber, userOTP, installationID} ->
// {Result: 0} for a wrong or expired OTP, else {Result: 3 if a profile is a director (Role 3), 10 if a
// franchiser (Role >= 10), else 1, TeacherObjects, KidObjects, SchoolObjects, InstituteObjects,
// FranchiseObjects, ParentObjects, LoginKidObjects} (lists of ParseObjects). Creates the login users.
Parse.Cloud.define('function_otpcheckNew', async (req) => {
  const phone = normalize(req.params.PhoneNumber);
  if (!(await otpIsValid(phone, req.params.userOTP))) return { Result: 0 };
  const { teachers, parents, kids, loginKids } = await findProfiles(phone);
  const schoolIds = [];
  for (const t of teachers) schoolIds.push(t.get('SchoolID'), ...(t.get('schools') || []));
  for (const k of [...kids, ...loginKids]) schoolIds.push(k.get('SchoolID'));
  const [schools, institutes, franchises] = await Promise.all([
    byIds('School', schoolIds),
    byIds('Institute', teachers.map((t) => t.get('instituteId'))),
    byIds('Franchise', teachers.map((t) => t.get('franchiseId'))),
  ]);
  for (const profile of [...teachers, ...parents, ...loginKids]) await ensureLoginUser(profile.id);
  const roles = teachers.map((t) => t.get('Role') || 1);
  const result = roles.includes(3) ? 3 : roles.some((r) => r >= 10) ? 10 : 1;
  return {
    Result: result, TeacherObjects: teachers, KidObjects: kids, SchoolObjects: schools, InstituteObjects: institutes,
    FranchiseObjects: franchises, ParentObjects: parents, LoginKidObjects: loginKids,
  };
});

// {PhoneNumber, otp, kidIds, parentId (or teacherId), installationID} -> objectId of the parent (or teacher) to
// log in as. The phone's parent rows in the families of the chosen kids are merged into parentId's family:
// their kids, other parents and messages move to it, the duplicate parent rows (same phone) are deleted, and
// the old family's role is granted to the members of parentId's family role.
Parse.Cloud.define('mergeDuplicateParents', async (req) => {
  const phone = normalize(req.params.PhoneNumber);
  if (!(await otpIsValid(phone, req.params.otp))) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'OTP invalid or expired');
  const { teachers, parents } = await findProfiles(phone);
  const main = parents.find((p) => p.id === req.params.parentId);
  if (!main) {
    const teacher = teachers.find((t) => t.id === req.params.teacherId);
    if (teacher) return teacher.id;
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No parent with this phone number and id');
  }
  const family = main.get('FamilyID');
  const duplicate = (o) => o.className === 'Parent' && parents.some((p) => p.id === o.id);
  const chosenKids = await byIds('Kid', req.params.kidIds || []);
  for (const other of unique(chosenKids.map((k) => k.get('FamilyID'))).filter((f) => f !== family)) {
    const moved = [];
    for (const cls of ['Kid', 'Parent', 'Messages']) moved.push(...(await findAny(cls, [{ FamilyID: other }])));
    await Parse.Object.destroyAll(moved.filter(duplicate), M);
    const kept = moved.filter((o) => !duplicate(o));
    kept.forEach((o) => o.set('FamilyID', family));
    await Parse.Object.saveAll(kept, M);
    if (ROLE_NAME.test(other) && ROLE_NAME.test(family)) {
      const oldRole = await getOrCreateRole(`${other}_Role`);
      oldRole.getRoles().add(await getOrCreateRole(`${family}_Role`));
      await oldRole.save(null, M);
    }
  }
  return main.id;
});

// {otp, PhoneNumber, isStudentLogin, installationID}, called logged in -> true after adding the user to the
// roles the app's ACLs name: "<schoolId>_Teacher" (every teacher profile), "<schoolId>_Admin" (Role >= 2),
// "<FamilyID>_Role" (parent profiles; with isStudentLogin the student kid's family only); false when the OTP
// is wrong or nobody is logged in.
Parse.Cloud.define('getRolesAccessToUser', async (req) => {
  const phone = normalize(req.params.PhoneNumber);
  if (!req.user || !(await otpIsValid(phone, req.params.otp))) return false;
  const { teachers, parents, loginKids } = await findProfiles(phone);
  const names = [];
  if (req.params.isStudentLogin) {
    names.push(...loginKids.map((k) => k.get('FamilyID') && `${k.get('FamilyID')}_Role`));
  } else {
    for (const t of teachers) {
      for (const id of await teacherSchoolIds(t)) {
        names.push(`${id}_Teacher`);
        if ((t.get('Role') || 1) >= 2) names.push(`${id}_Admin`);
      }
    }
    names.push(...parents.map((p) => p.get('FamilyID') && `${p.get('FamilyID')}_Role`));
  }
  for (const name of unique(names).filter((n) => ROLE_NAME.test(n))) {
    const role = await getOrCreateRole(name);
    role.getUsers().add(req.user);
    await role.save(null, M);
  }
  return true;
});

// ---- Families of a school (JuniorInformationActivity, ClassUtil.updateParents) ----

// Kids of the school (classIds null) or of the classes, daycare kids included (as ParseUtil.getKidsFromParseForDaycare).
function kidsOfClasses(schoolId, classIds) {
  const alive = { Deleted: { $ne: true } };
  if (!Array.isArray(classIds)) return schoolId ? findAny('Kid', [{ SchoolID: schoolId, ...alive }]) : [];
  return findAny('Kid', [
    { ClassRoomID: { $in: classIds }, ...alive },
    { SchoolID: schoolId, daycareClassId: { $in: classIds }, ...alive },
  ]);
}

// The parents of the families of those kids.
function parentsOf(kids) {
  return findAny('Parent', [{ FamilyID: { $in: unique(kids.map((k) => k.get('FamilyID'))) } }]);
}

// The pick-up persons (PickNDrop, not Deleted) of those kids.
function pickUpsOf(kids) {
  return findAny('PickNDrop', [{ KidID: { $in: kids.map((k) => k.id) }, Deleted: { $ne: true } }]);
}

// {schoolId, classIds (list, or null for the whole school)} -> [Parent] of the families of those kids
Parse.Cloud.define('function_getParentsDetails', async (req) =>
  parentsOf(await kidsOfClasses(req.params.schoolId, req.params.classIds)));

// {schoolId, classIds (list, or null for the whole school)} -> [PickNDrop] of those kids (not Deleted)
Parse.Cloud.define('function_getPickupDropDetails', async (req) =>
  pickUpsOf(await kidsOfClasses(req.params.schoolId, req.params.classIds)));

// ---- Messages (ParseUtil.getParseMessageFor*/getOldParseMessageFor*, DBUtil.validateAndUpdateMessageInDb) ----

const MESSAGE_PAGE = 50; // DBUtil: a full page of 50 old messages means more may be available

function toDate(value) {
  if (!value) return null;
  if (value instanceof Date) return value;
  return new Date(value.iso || value);
}

const nonEmpty = (list) => Array.isArray(list) && list.length > 0;

// Messages (not deleted) matching any of the wheres. New ones (date = the last createdAt the app has): those
// created after it, oldest first; with no date the newest page, oldest first. oldMessages: the page created
// before date, newest first.
async function findMessages(wheres, params) {
  const date = toDate(params.date);
  const common = { isDeleted: { $ne: true } };
  if (params.oldMessages) {
    if (date) common.createdAt = { $lt: dateJSON(date) };
    return findAny('Messages', wheres.map((w) => ({ ...w, ...common })), { order: '-createdAt', limit: MESSAGE_PAGE });
  }
  if (date) {
    common.createdAt = { $gt: dateJSON(date) };
    return findAny('Messages', wheres.map((w) => ({ ...w, ...common })), { order: 'createdAt', limit: 1000 });
  }
  const newest = await findAny('Messages', wheres.map((w) => ({ ...w, ...common })), { order: '-createdAt', limit: MESSAGE_PAGE });
  return newest.reverse();
}

// {userID, familyID, classIDs, schoolIDs, groupIDs, date, isStudentLogin | oldMessages} -> [Messages] for a parent
// (or a student kid): its family's and kids' messages, class messages (no FamilyID/KidID), school-wide messages
// (SchoolID, no Receiver), group messages, and messages sent by or to userID.
Parse.Cloud.define('function_getMessagesForParent', async (req) => {
  const { userID, familyID, classIDs, schoolIDs, groupIDs, isStudentLogin } = req.params;
  const wheres = [];
  let kidIds = isStudentLogin && userID ? [userID] : [];
  if (familyID && !isStudentLogin) {
    wheres.push({ FamilyID: familyID });
    kidIds = (await findAny('Kid', [{ FamilyID: familyID }])).map((k) => k.id);
  }
  if (kidIds.length > 0) wheres.push({ KidID: { $in: kidIds } });
  if (nonEmpty(classIDs)) wheres.push({ ClassID: { $in: classIDs }, FamilyID: { $exists: false }, KidID: { $exists: false } });
  if (nonEmpty(schoolIDs)) wheres.push({ SchoolID: { $in: schoolIDs }, Receiver: { $exists: false } });
  if (nonEmpty(groupIDs)) wheres.push({ groupId: { $in: groupIDs } });
  if (userID) wheres.push({ Receiver: userID }, { SenderId: userID });
  return findMessages(wheres, req.params);
});

// {userID, schoolID, classIDs, groupIDs, teacherRole (1 teacher, 2 center head, 3 director/franchiser), date |
// oldMessages} -> [Messages] for staff: messages of its classes (kids' and parents' included), groups, school-wide
// ones (to everyone or to all teachers "T"), and messages sent by or to userID; a center head or director gets
// every message of the school.
Parse.Cloud.define('function_getMessagesForTeacher', async (req) => {
  const { userID, schoolID, groupIDs } = req.params;
  const admin = (req.params.teacherRole || 1) >= 2;
  let classIDs = req.params.classIDs || [];
  if (admin && schoolID) {
    classIDs = unique([...classIDs, ...(await findAny('ClassRoom', [{ SchoolID: schoolID }])).map((c) => c.id)]);
  }
  const wheres = [];
  if (classIDs.length > 0) wheres.push({ ClassID: { $in: classIDs } });
  if (nonEmpty(groupIDs)) wheres.push({ groupId: { $in: groupIDs } });
  if (schoolID && admin) wheres.push({ SchoolID: schoolID }, { defaultSchoolId: schoolID }, { groupSchoolId: schoolID });
  if (schoolID && !admin) {
    wheres.push({ SchoolID: schoolID, Receiver: { $exists: false } }, { SchoolID: schoolID, Receiver: { $in: unique(['T', userID]) } });
  }
  if (userID) wheres.push({ Receiver: userID }, { SenderId: userID });
  return findMessages(wheres, req.params);
});

// ---- Likes (customview/FavouriteLikeLayout, MarketplaceEventsAdapter, DBUtil.updateLikeCountInMessages) ----
// One Likes row {messageId, parentId | teacherId} per like; LikesPerMessage {messageId, likesCount} holds the count.

async function updateLikesCount(messageId) {
  const likesCount = (await findAny('Likes', [{ messageId }])).length;
  const q = new Parse.Query('LikesPerMessage');
  q.equalTo('messageId', messageId);
  const perMessage = (await q.first(M)) || new Parse.Object('LikesPerMessage');
  perMessage.set({ messageId, likesCount });
  await perMessage.save(null, M);
  return likesCount;
}

// the user's key and value of a like request
function liker(params) {
  const key = params.parentId ? 'parentId' : 'teacherId';
  if (!params.messageId || !params[key]) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'messageId and parentId or teacherId are required');
  return { [key]: params[key] };
}

// {messageId (message or product objectId), parentId | teacherId} -> likesCount of the message after the like
Parse.Cloud.define('function_LikePost', async (req) => {
  const user = liker(req.params);
  const messageId = req.params.messageId;
  if ((await findAny('Likes', [{ messageId, ...user }])).length === 0) await new Parse.Object('Likes').save({ messageId, ...user }, M);
  return updateLikesCount(messageId);
});

// {messageId, parentId | teacherId} -> likesCount of the message after removing that user's like
Parse.Cloud.define('function_UnlikePost', async (req) => {
  const user = liker(req.params);
  await Parse.Object.destroyAll(await findAny('Likes', [{ messageId: req.params.messageId, ...user }]), M);
  return updateLikesCount(req.params.messageId);
});

// {messageIds} -> [LikesPerMessage] ({messageId, likesCount}) of those messages that have been liked
Parse.Cloud.define('function_getLikesforMessageIds', async (req) => {
  return findAny('LikesPerMessage', [{ messageId: { $in: unique(req.params.messageIds || []) } }]);
});

// ---- Groups (ParseUtil.getGroupsForGivenUserId, at login) ----

// The groups whose live GroupMap rows name userId (same rule as ParseUtil.getGroupsForTeacherId/ForKidId).
async function groupsOfMember(userId) {
  const maps = await findAny('GroupMap', [{ userId, isDeleted: { $ne: true } }]);
  return findAny('Group', [{ objectId: { $in: unique(maps.map((m) => m.get('groupId'))) }, deleted: { $ne: true } }]);
}

// The userIds of the live members of the groups of that userType (GroupMap: 1 kid, 2 teacher).
async function memberIds(groupIds, userType) {
  const maps = await findAny('GroupMap', [{ groupId: { $in: unique(groupIds || []) }, userType, isDeleted: { $ne: true } }]);
  return unique(maps.map((m) => m.get('userId')));
}

// The kids (not Deleted) that are live members of the groups.
async function kidsOfGroups(groupIds) {
  return findAny('Kid', [{ objectId: { $in: await memberIds(groupIds, 1) }, Deleted: { $ne: true } }]);
}

// {teacherId, schoolId, isDirector} -> [Group]: a director gets all the school's groups, a teacher its own
Parse.Cloud.define('function_getListOfGroupsWithTeacherId', async (req) => {
  const { teacherId, schoolId, isDirector } = req.params;
  if (isDirector) return findAny('Group', [{ schoolId, deleted: { $ne: true } }]);
  return groupsOfMember(teacherId);
});

// {kidId} -> [Group] the kid is a member of
Parse.Cloud.define('function_getListOfGroupsWithKidId', async (req) => groupsOfMember(req.params.kidId));

// ---- The other areas' cloud functions: every other .js file in this folder, each taking these helpers ----
module.exports = { M, normalize, findAny, byIds, unique, dateJSON, toDate, nonEmpty, kidsOfClasses, parentsOf, pickUpsOf,
  groupsOfMember, memberIds, kidsOfGroups };
const fs = require('fs');
for (const file of fs.readdirSync(__dirname).sort()) {
  if (file !== 'main.js' && file.endsWith('.js')) require(`./${file}`);
}
