// Stand-in for the app's backend cloud code: calendar reminders (the app's own server-side code can't be had).
// Worked out from the app's callers: JuniorComposeMessageActivity and JuniorReminderEditActivity save Reminder
// objects; the feed (DBUtil.validateAndUpdateMessageInDb) learns of a new reminder from a Messages row of Type 5
// (MESSAGE_TYPE.REMINDER) that names it in reminderId; CalendarView's sync (ParseUtil.getParseRemindersFor*) asks for
// the reminders updated after the last sync, with no date (null) on the first one.
'use strict';

const REMINDER = 5; // MESSAGE_TYPE.REMINDER

// A comparison with null ({$gt: null}, the first sync) matches nothing, as on MongoDB; PostgreSQL refuses it.
// Each alternative ($or) that holds one is left out; a query left with none finds nothing.
const comparesNull = (where) => Object.values(where).some((cond) => cond !== null && typeof cond === 'object'
  && ['$gt', '$gte', '$lt', '$lte'].some((op) => op in cond && cond[op] === null));
Parse.Cloud.beforeFind('Reminder', (req) => {
  const json = req.query.toJSON();
  const where = json.where || {};
  if (Array.isArray(where.$or)) where.$or = where.$or.filter((alternative) => !comparesNull(alternative));
  json.where = comparesNull(where) || (Array.isArray(where.$or) && where.$or.length === 0)
    ? { objectId: { $in: [] } } : where;
  req.query.withJSON(json);
});

// A new reminder reaches its audience's feed (and from there their calendars) as a Messages row: its text, sender
// and audience (class, group, family, kid, school or receiver, as the composer sets them) and reminderId.
Parse.Cloud.afterSave('Reminder', async (req) => {
  if (req.original) return;
  const r = req.object;
  const message = new Parse.Object('Messages');
  message.set({ Type: REMINDER, reminderId: r.id, Message: r.get('message'), isDeleted: false });
  const columns = { senderId: 'SenderId', classId: 'ClassID', groupId: 'groupId', familyId: 'FamilyID', kidId: 'KidID',
    schoolId: 'SchoolID', receiver: 'Receiver', defaultSchoolId: 'defaultSchoolId' };
  for (const [from, to] of Object.entries(columns)) if (r.get(from) != null) message.set(to, r.get(from));
  await message.save(null, { useMasterKey: true });
});
