// Stand-in for the app's backend cloud code (the app's own server-side cloud code can't be had): staff attendance,
// parents' invitations, substitute teachers and group members. Worked out from the callers noted at each function.
// Nothing is sent: an invitation is stored in class SMSInvitation (no public access; read it with the master key).
'use strict';
const { M, findAny, byIds, unique, dateJSON, toDate, parentsOf, pickUpsOf, memberIds, kidsOfGroups } = require('./main');

// ---- Staff attendance (JuniorAttendaceCommonActivity, ParseUtil.getTeacherAttendanceObjects) ----
// One TeacherAttendance row {teacherId, schoolId, ReachedSchoolAt, LeftSchoolAt} per teacher and day, as
// JuniorQRCodeScannerActivity writes it; the day is the row's createdAt.

function dayOf(date) {
  const start = new Date(date);
  start.setHours(0, 0, 0, 0);
  const end = new Date(start);
  end.setDate(end.getDate() + 1);
  return { $gte: dateJSON(start), $lt: dateJSON(end) };
}

// teacherIds: a JSON array sent as one string ("[\"a\",\"b\"]"), or a list
function teacherIdsOf(params) {
  const ids = typeof params.teacherIds === 'string' ? JSON.parse(params.teacherIds) : params.teacherIds;
  if (!Array.isArray(ids) || ids.length === 0) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'teacherIds is required');
  return unique(ids);
}

// Today's row of each teacher (created for a check-in when there is none), then change(row, time, userId); userId:
// the signed-in user's profile (its username), '' for a master-key call.
async function markTeachers(req, create, change) {
  const time = toDate(req.params.timeToUpdate) || new Date();
  const userId = req.user ? req.user.get('username') : '';
  const teachers = await byIds('Teacher', teacherIdsOf(req.params));
  const rows = [];
  for (const teacher of teachers) {
    let [row] = await findAny('TeacherAttendance', [{ teacherId: teacher.id, createdAt: dayOf(new Date()) }], { order: '-createdAt', limit: 1 });
    if (!row && create) row = new Parse.Object('TeacherAttendance').set({ teacherId: teacher.id, schoolId: teacher.get('SchoolID') });
    if (row) rows.push(change(row, time, userId));
  }
  for (const row of rows) await row.save(null, M);
  return rows.length;
}

// {teacherIds, timeToUpdate?} -> number of teachers checked in (ReachedSchoolAt = the time)
Parse.Cloud.define('function_MarkTeacherAttendancePresent', (req) =>
  markTeachers(req, true, (row, time, userId) => row.set({ ReachedSchoolAt: time, checkedInBy: userId }).unset('remarks')));

// {teacherIds, timeToUpdate?} -> number of teachers marked absent: today's row loses ReachedSchoolAt (remarks "absent")
Parse.Cloud.define('function_MarkTeacherAttendanceAbsent', (req) =>
  markTeachers(req, false, (row, time, userId) => row.unset('ReachedSchoolAt').set({ remarks: 'absent', remarkBy: userId })));

// {teacherIds, timeToUpdate?} -> number of teachers checked out (LeftSchoolAt = the time)
Parse.Cloud.define('function_MarkTeacherAttendanceLeftSchool', (req) =>
  markTeachers(req, false, (row, time, userId) => row.set({ LeftSchoolAt: time, checkedOutBy: userId })));

// {schoolId, date (any time of the day; today without it)} -> [TeacherAttendance] of the school's teachers that day
Parse.Cloud.define('function_getTeachersAttendanceNew', async (req) => {
  const teachers = await findAny('Teacher', [{ SchoolID: req.params.schoolId }]);
  return findAny('TeacherAttendance', [{ teacherId: { $in: teachers.map((t) => t.id) }, createdAt: dayOf(toDate(req.params.date) || new Date()) }]);
});

// ---- Invitations (JuniorKidListAdapter.sendInvitationToParent) ----

// {teacherId, kidId, schoolName} -> "OK" after recording an invitation for each parent of the kid with a phone number
Parse.Cloud.define('sendInvitationSMSToIndividual', async (req) => {
  const { teacherId, kidId, schoolName } = req.params;
  const [kid] = await byIds('Kid', [kidId]);
  if (!kid) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No kid with this id');
  const parents = (await findAny('Parent', [{ FamilyID: kid.get('FamilyID') }])).filter((p) => p.get('PhoneNumber'));
  if (parents.length === 0) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'The kid has no parent with a phone number');
  await Parse.Object.saveAll(parents.map((parent) => new Parse.Object('SMSInvitation', {
    kidId, teacherId, parentId: parent.id, phoneNumber: parent.get('PhoneNumber'),
    message: `${parent.get('Name') || 'Dear parent'}, ${schoolName || 'your school'} invites you to follow ${kid.get('Name')} in the app.`,
    ACL: new Parse.ACL(),
  })), M);
  return 'OK';
});

// ---- Substitute teachers (JuniorTeacherReplacementActivity, DBUtil.insertTeacherReplacements) ----

// {teacherOnLeave, teacherOnReplacement, schoolID} -> objectId of the new TeacherReplacement
Parse.Cloud.define('function_AddTeacherReplacement', async (req) => {
  const { teacherOnLeave, teacherOnReplacement, schoolID } = req.params;
  if ((await byIds('Teacher', [teacherOnLeave, teacherOnReplacement])).length !== 2 || teacherOnLeave === teacherOnReplacement) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'Two different teachers are required');
  }
  const replacement = new Parse.Object('TeacherReplacement', { teacherOnLeave, teacherOnReplacement, schoolID, isDeleted: false });
  return (await replacement.save(null, M)).id;
});

// {replacementID} -> "OK" after marking the replacement deleted
Parse.Cloud.define('function_RemoveTeacherReplacement', async (req) => {
  const [replacement] = await byIds('TeacherReplacement', [req.params.replacementID]);
  if (!replacement) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No such replacement');
  await replacement.save({ isDeleted: true }, M);
  return 'OK';
});

// {schoolID} -> [TeacherReplacement] of the school that are not deleted, oldest first
Parse.Cloud.define('function_getTeacherReplacementListForSchool', (req) =>
  findAny('TeacherReplacement', [{ schoolID: req.params.schoolID, isDeleted: { $ne: true } }], { order: 'createdAt' }));

// ---- Group members (ParseUtil.getUsersForGivenGroupId, JuniorUtil, JuniorGroupMembersActivity) ----
// GroupMap {groupId, userId, userType: 2 teacher, 1 kid, isDeleted}, as JuniorAddGroupMembersActivity saves them.

// {groupId} -> [Teacher] members of the group (not deleted)
Parse.Cloud.define('function_getListOfTeachersWithGroupId', async (req) =>
  findAny('Teacher', [{ objectId: { $in: await memberIds([req.params.groupId], 2) }, deleted: { $ne: true } }]));

// {groupId} -> [Kid] members of the group (not Deleted)
Parse.Cloud.define('function_getListOfKidsWithGroupId', (req) => kidsOfGroups([req.params.groupId]));

// {groupIds} -> [Parent] of the families of the groups' kids
Parse.Cloud.define('function_getParentsDetailsForGroups', async (req) => parentsOf(await kidsOfGroups(req.params.groupIds)));

// {groupIds} -> [PickNDrop] of the groups' kids (not Deleted)
Parse.Cloud.define('function_getPickupDropDetailsForGroups', async (req) => pickUpsOf(await kidsOfGroups(req.params.groupIds)));

// {groupId, userIds, schoolId} -> number of members removed (their GroupMap rows marked isDeleted)
Parse.Cloud.define('function_removeUsersForGroupId', async (req) => {
  const { groupId, userIds } = req.params;
  const maps = await findAny('GroupMap', [{ groupId, userId: { $in: unique(userIds || []) }, isDeleted: { $ne: true } }]);
  if (maps.length === 0) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No such member in the group');
  maps.forEach((m) => m.set({ isDeleted: true, deletedBy: req.user ? req.user.get('username') : '' }));
  for (const map of maps) await map.save(null, M);
  return maps.length;
});
