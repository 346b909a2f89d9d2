package com.quavilor.util;

import android.content.Context;
import android.util.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.quavilor.Constants;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.data.DatabaseHelper;
import com.quavilor.model.Album;
import com.quavilor.model.AlbumTagMap;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.KeyValue;
import com.quavilor.model.Kid;
import com.quavilor.model.MedicalData;
import com.quavilor.model.PickDrop;
import com.quavilor.model.Reminder;
import com.quavilor.model.Route;
import com.quavilor.model.Teacher;
import com.quavilor.model.TeacherReplacement;
import com.quavilor.reminders.ReminderManager;
import com.parse.ParseException;
import com.parse.ParseObject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DBUtil {
	public static DatabaseHelper databaseHelper;
	
	public static Reminder createOrUpdateReminderFromParseObject(ParseObject reminder) {
		Reminder dbReminder = null;
		try {
			// check if reminder exists
			dbReminder = getReminderFromDB("reminderId",
					reminder.getObjectId());

			if (dbReminder == null) {
				dbReminder = new Reminder();
			}

			dbReminder.setReminder_date_time(reminder.getDate("reminderTime"));
			dbReminder.setReminderID(reminder.getObjectId());
			if (reminder.getString("message") != null)
				dbReminder.setBody(reminder.getString("message"));
			if (reminder.getString("senderId") != null)
				dbReminder.setSenderId(reminder.getString("senderId"));
			if (reminder.getString("title") != null)
				dbReminder.setTitle(reminder.getString("title"));
			if (reminder.getString("schoolId") != null)
				dbReminder.setSchoolId(reminder.getString("schoolId"));
			if (reminder.get("eventType") != null)
				dbReminder.setReminderEventType(reminder.getNumber(
						"eventType").intValue());
			if (reminder.get("classId") != null)
				dbReminder.setClassId(reminder.getString("classId"));
			if (reminder.get("groupId") != null)
				dbReminder.setGroupId(reminder.getString("groupId"));
			if (reminder.get("kidId") != null)
				dbReminder.setKidId(reminder.getString("kidId"));
			if (reminder.get("familyId") != null)
				dbReminder.setFamilyId(reminder.getString("familyId"));
			if (reminder.get("isDeleted") != null)
				dbReminder.setReminderIsDeleted(reminder
						.getBoolean("isDeleted"));
			if (reminder.get("receiver") != null)
				dbReminder.setTeacherId(reminder.getString("receiver"));
			if (reminder.get("meetingId") != null)
				dbReminder.setMeetingId(reminder.getString("meetingId"));
			if (reminder.get("liveMeetingId") != null)
				dbReminder.setMeetingId(reminder.getString("liveMeetingId"));
			dbReminder.setRemindingPreference(reminder
					.getInt("remindingPreference"));

			if (dbReminder.getId() != null && dbReminder.getId() > 0) {
				createOrUpdateReminder(dbReminder);
			} else {
				dbReminder = createReminderIfNotExists(dbReminder);
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return dbReminder;
	}
	
	public static void addReminderInAlarmManger(Reminder reminder, Context context) {
		Integer reminderId = reminder.getId();
		ReminderManager reminderMgr = new ReminderManager(context);
		Calendar reminderTime = Calendar.getInstance();
		reminderTime.setTime(reminder.getReminder_date_time());
		Date currentDate = new Date();
		if (reminder.getReminder_date_time().after(currentDate)){
			reminderMgr.setReminder(reminderId, reminderTime, reminder.getTitle(), reminder.getSchoolId(), reminder.getBody(), reminder.getRemindingPreference());
		}
	}
	
	public static void cancelReminderInAlarmManger(int reminderID, Context context) {
		ReminderManager reminderMgr = new ReminderManager(context);
		reminderMgr.cancelReminder(reminderID);
	}
	
	public static void deleteReminder(Reminder reminder) throws SQLException {
		Dao<Reminder, Integer> reminderDao = databaseHelper.getReminderDao();
		reminderDao.delete(reminder);
	}
	
	private static Date checkBirthDayAlreadyOver(Date birthDay) {
		Calendar birthDate = Calendar.getInstance();
		birthDate.setTime(birthDay);

		int birthMonth = birthDate.get(Calendar.MONTH);
		int birthDayOfMonth = birthDate.get(Calendar.DAY_OF_MONTH);

		Calendar currentDate = Calendar.getInstance();
		int currentMonth = currentDate.get(Calendar.MONTH);
		int currentDayOfMonth = currentDate.get(Calendar.DAY_OF_MONTH);

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MONTH, birthMonth);
		cal.set(Calendar.DAY_OF_MONTH, birthDayOfMonth);
		cal.set(Calendar.HOUR_OF_DAY, 9);
		cal.set(Calendar.MINUTE, 0);

		if (birthMonth < currentMonth || (birthMonth == currentMonth && birthDayOfMonth < currentDayOfMonth)) {
			cal.add(Calendar.YEAR, 1);
		}
		return cal.getTime();
	}
	
	// PICK N DROP
	
	
	
	public static List<PickDrop> getPickDrops(String kidId) throws SQLException {
		Dao<PickDrop, Integer> pickDrop = databaseHelper.getPickDropDao();
		List<PickDrop> pickDrops = pickDrop.queryForEq("KidID", kidId);
		return pickDrops;
	}

	public static void updatePickDrop(PickDrop pickDrop, ParseObject pickDropObject) throws SQLException {
		Dao<PickDrop, Integer> pickDropDao = databaseHelper.getPickDropDao();
		PickDrop updatePickDrop = FormPickDropObject(pickDrop, pickDropObject);
		pickDropDao.update(updatePickDrop);
	}
	
	public static void updatePickDrop(PickDrop pickDrop) throws SQLException {
		Dao<PickDrop, Integer> pickDropDao = databaseHelper.getPickDropDao();
		pickDropDao.update(pickDrop);
	}

	public static void createPickDropIfNotExist(PickDrop pickDrop) throws SQLException {
		Dao<PickDrop, Integer> pickDropDao = databaseHelper.getPickDropDao();
		pickDropDao.createIfNotExists(pickDrop);
	}

	public static PickDrop getPickDrop(String pickDropId) throws SQLException {
		Dao<PickDrop, Integer> pickDropDao = databaseHelper.getPickDropDao();
		List<PickDrop> drops = pickDropDao.queryForEq("pickDropId", pickDropId);
		if (drops != null && drops.size() > 0) {
			return drops.get(0);
		} else {
			return null;
		}
	}

	public static void insertPickDrop(ParseObject pickDropObject) throws SQLException {
		PickDrop pickDrop = new PickDrop();
		PickDrop drop = getPickDrop(pickDropObject.getObjectId());
		if (drop != null) {
			updatePickDrop(drop, pickDropObject);
			return;
		}
		pickDrop = FormPickDropObject(pickDrop, pickDropObject);
		databaseHelper.getPickDropDao().create(pickDrop);
	}
	
	public static void insertPickUpDetails(Kid kid) throws ParseException, SQLException {
		List<ParseObject> pickDropObject = ParseUtil.getParseObjects("PickNDrop", "KidID", kid.getKidId(), "Deleted", false);
		if (pickDropObject != null && pickDropObject.size() > 0) {
			for(ParseObject parseObject : pickDropObject) {
				insertPickDrop(parseObject);
			}
		}

	}
	
	public static void insertPickUpDetails(ParseObject parseObject) throws ParseException, SQLException {
		if(parseObject != null) {
			insertPickDrop(parseObject);
		}
	}
	
	public static void deleteAllPickUpForGivenKid(String kidId) throws SQLException {
		List<PickDrop> pickDrops = getPickDrops(kidId);
		if (pickDrops != null && pickDrops.size() > 0) {
			Dao<PickDrop, Integer> dao = databaseHelper.getPickDropDao();
			dao.delete(pickDrops);
		}
	}
	
	public static void deletePicknDrop(PickDrop pickDrop) throws SQLException {
		Dao<PickDrop, Integer> dao = databaseHelper.getPickDropDao();
		dao.delete(pickDrop);
	}

	private static PickDrop FormPickDropObject(PickDrop pickDrop,
			ParseObject pEntity) {
		pickDrop.setPickDropId(pEntity.getObjectId());
		pickDrop.setName(pEntity.getString("PersonName"));
		pickDrop.setRelation(pEntity.getString("Relation"));
		pickDrop.setPhoneNumber(pEntity.getString("MobileNumber"));
		pickDrop.setName(pEntity.getString("PersonName"));
		pickDrop.setUpdatedAt(pEntity.getUpdatedAt());
		pickDrop.setPickUpType(pEntity.getInt("Type"));
		pickDrop.setCreatedAt(pEntity.getCreatedAt());
		if(pEntity.get("Photo") != null) {
			pickDrop.setProfileImageUrl(pEntity.getParseFile("Photo").getUrl());
		}
		pickDrop.setKidId(pEntity.getString("KidID"));
		return pickDrop;
	}
	
	//ROUTE
	
	public static Route createRouteIfNotExits(Route route) throws SQLException {
		Dao<Route, Integer> routeDao = databaseHelper.getRouteDao();
		return routeDao.createIfNotExists(route);
	}
	

	// Medical Data
	private static MedicalData getAndInsertMedicalData(String medicalId) throws SQLException {
		try {
			ParseObject medicalParseObject = ParseUtil.getParseObject("MedicalDetails", medicalId.trim());
			if (medicalParseObject != null) {
				return insertMedicalData(medicalParseObject);
			}
		} catch (ParseException e) {
		}
		return null;
	}
	
	public static void updateMedicalData(MedicalData medicalData) throws SQLException {
		Dao<MedicalData, Integer> medicalDatas = databaseHelper.getMedicalDataDao();
		medicalDatas.update(medicalData);
	}
	
	public static void CreateMedicalDataIfNotExists(MedicalData medicalData) throws SQLException {
		Dao<MedicalData, Integer> medicalDatas = databaseHelper.getMedicalDataDao();
		medicalDatas.createIfNotExists(medicalData);
	}

	public static MedicalData insertMedicalData(ParseObject medicalData) throws SQLException {
		MedicalData data = new MedicalData();
		data.setMedicalId(medicalData.getObjectId());
		if (medicalData.get("AllergiesAndReactions") != null) {
			data.setAllergies(medicalData.getString("AllergiesAndReactions"));
		}
		if (medicalData.get("BloodGroup") != null) {
			data.setBloodGroup(medicalData.getString("BloodGroup"));
		}
		if (medicalData.get("Weight") != null) {
			data.setWeight(medicalData.getString("Weight"));
		}
		if (medicalData.get("Height") != null) {
			data.setHeight(medicalData.getString("Height"));
		}
		if (medicalData.get("MedicalNotes") != null) {
			data.setNotes(medicalData.getString("MedicalNotes"));
		}
		if (medicalData.get("medicalInsurance") != null) {
			data.setMedicalInsurance(medicalData
					.getString("medicalInsurance"));
		}
		data.setCreatedAt(medicalData.getCreatedAt());
		data.setUpdatedAt(medicalData.getUpdatedAt());
		Dao<MedicalData, Integer> medicalDatas = databaseHelper.getMedicalDataDao();
		data = medicalDatas.createIfNotExists(data);
		return data;

	}
	
	public static void refreshMedicalData(MedicalData medicalData) throws SQLException {
		Dao<MedicalData, Integer> medicalDatas = databaseHelper.getMedicalDataDao();
		medicalDatas.refresh(medicalData);
	}
	
	
	public static void clearTable() {
		databaseHelper.clearTable();
	}

	public static void dropAllAndCreateTable() {
		databaseHelper.onLogin();
	}
	
	//TEACHER REPLACEMENTS
	
	
	public static List<TeacherReplacement> getAllTeacherReplacements() throws SQLException {
		Dao<TeacherReplacement, Integer> dao = databaseHelper.getTeacherReplacementDao();
		return dao.queryForAll();
	}
	
	public static TeacherReplacement createTeacherReplacement(TeacherReplacement replacement) throws SQLException {
		Dao<TeacherReplacement, Integer> dao = databaseHelper.getTeacherReplacementDao();
		return dao.createIfNotExists(replacement);
	}
	
	
	
	public static TeacherReplacement getTeacherReplacement(String replacementId) throws SQLException {
		Dao<TeacherReplacement, Integer> dao = databaseHelper.getTeacherReplacementDao();
		List<TeacherReplacement> replacements = dao.queryForEq("replacementId", replacementId);
		if (replacements != null && replacements.size() > 0) {
			return replacements.get(0);
		}
		return null;
	}
	
	public static void deleteTeacherReplacement(TeacherReplacement replacement) throws SQLException {
		Dao<TeacherReplacement, Integer> dao = databaseHelper.getTeacherReplacementDao();
		dao.delete(replacement);
	}
	
	public static void deleteAllTeacherReplacements() throws SQLException {
		TableUtils.clearTable(databaseHelper.getConnectionSource(),
				TeacherReplacement.class);
	}
	
	public static void deleteTeacherReplacementByReplacementId(String replacementId) throws SQLException {
		TeacherReplacement teacherReplacement = getTeacherReplacement(replacementId);
		if (teacherReplacement != null) {
			deleteTeacherReplacement(teacherReplacement);
		}
	}
	
	
	public static List<TeacherReplacement> insertTeacherReplacements(List<ParseObject> teacherReplacements) throws SQLException {
		List<TeacherReplacement> replacements = new ArrayList<TeacherReplacement>();
		for(ParseObject replacement : teacherReplacements) {
			replacements.add(createTeacherReplacement(FormTeacherReplacement(replacement)));
		}
		return replacements;
	}
	
	private static TeacherReplacement FormTeacherReplacement(ParseObject pParseObject) throws SQLException {
		TeacherReplacement replacement = new TeacherReplacement();
		replacement.setReplacementId(pParseObject.getObjectId());
		replacement.setUpdatedAt(pParseObject.getUpdatedAt());
		replacement.setCreatedAt(pParseObject.getCreatedAt());
		
		String onLeaveTeacherId = pParseObject.getString("teacherOnLeave");
		String onReplacementTeacherId = pParseObject.getString("teacherOnReplacement");
		
		
		Teacher onLeaveTeacher = getTeacherFromDB("teacherID", onLeaveTeacherId);
		Teacher onReplacementTeacher = getTeacherFromDB("teacherID", onReplacementTeacherId);
		
		replacement.setAbsentTeacher(onLeaveTeacher);
		replacement.setReplacementTeacher(onReplacementTeacher);
		
		return replacement;
	}
	
	
	// ALBUM
	public static List<Album> getAllAlbumEntries() throws SQLException {
		Dao<Album, Integer> albums = databaseHelper.getAlbumDao();
		return albums.queryForAll();
	}
	
	public static Album createAlbum(Album pAlbum) throws SQLException {
		Dao<Album, Integer> albumDao = databaseHelper.getAlbumDao();
		return albumDao.createIfNotExists(pAlbum);
	}
	
	public static List<Album> getAlbumForGivenId(String serverId) throws SQLException {
		Dao<Album, Integer> albumDao = databaseHelper.getAlbumDao();
		List<Album> albums = albumDao.queryForEq("albumId", serverId);
		List<Album> filteredAlbums = new ArrayList<Album>();
		List<String> filteredString = new ArrayList<String>();
		if (albums != null && albums.size() > 0) {
			for (Album album : albums) {
				//Check if image url or thumbnail url is set
				if( (album.getImagePath() != null && album.getImagePath().length() > 5) || (album.getThumbnailPath() != null && album.getThumbnailPath().length() > 5) ) {
					if (filteredString.contains(album.getThumbnailPath())) {
						Log.d("ALBUM", "Not adding into filtered album");
					} else {
						filteredAlbums.add(album);
						filteredString.add(album.getThumbnailPath());
					}
				}
			}
		}
		return filteredAlbums;
	}
	
	public static List<Album> getAllAlbumsGivenIds(List<String> albumIds) throws SQLException {
		Dao<Album, Integer> dao = databaseHelper.getAlbumDao();
		QueryBuilder<Album, Integer> albumQueryBuilder = dao.queryBuilder();
		albumQueryBuilder.where().in("albumId", albumIds);
		return albumQueryBuilder.query();
	}
	
	public static Album getAllAlbumsGivenId(String albumId) throws SQLException {
		Dao<Album, Integer> dao = databaseHelper.getAlbumDao();
		List<Album> albums = dao.queryForEq("objectId", albumId);
		if (albums.size() > 0) {
			return albums.get(0);
		}
		return null;
	}
	
	public static Album getAllAlbumsGivenId(int id) throws SQLException {
		Dao<Album, Integer> dao = databaseHelper.getAlbumDao();
		List<Album> albums = dao.queryForEq("id", id);
		if (albums.size() > 0) {
			return albums.get(0);
		}
		return null;
	}
	
	public static void insertAlbum(List<ParseObject> pParseObjects) throws SQLException {
		for (ParseObject parseObject : pParseObjects) {
			Dao<Album, Integer> dao = databaseHelper.getAlbumDao();
			dao.createIfNotExists(FormAlbum(parseObject));
		}
	}
	
	public static void insertAlbum(ParseObject pParseObject) throws SQLException {
		Dao<Album, Integer> dao = databaseHelper.getAlbumDao();
		dao.createIfNotExists(FormAlbum(pParseObject));
	}
	
	public static Album FormAlbum(ParseObject album) throws SQLException {
		String serverId = album.getString("albumId");
		
		String thumbnailUrl = null;
		if(album.get("thumbnailImage") != null)
			thumbnailUrl = album.getParseFile("thumbnailImage").getUrl();
		
		String imageUrl = null;
		if(album.get("image") != null)
			imageUrl = album.getParseFile("image").getUrl();
		
		int type = 1;
		if( album.get("type") != null) {
			type = album.getNumber("type").intValue();
		}
		
		String videoUrl = null;
		if(album.get("video") != null) {
			videoUrl = album.getParseFile("video").getUrl();
		}
		try {
			if( album.get("tags") != null ) {
			List<String> tagsList = album.getList("tags");
			String[] tags = new String[0];
			if(tagsList != null) {
				tags = new String[tagsList.size()];
				if (tagsList != null && tagsList.size() > 0) {
					for(int index = 0; index < tagsList.size(); index++) {
						tags[index] = tagsList.get(index);
					}
				}
			}
			AlbumTagMap albumTagMap = getAlbumTagMap("albumId", serverId);
			boolean create = false;
			if(albumTagMap == null) {
				albumTagMap = new AlbumTagMap();
				create = true;
			}
			albumTagMap.setAlbumId(serverId);
			albumTagMap.setTags(tags);
			if (create) {
				createAlbumTagMaps(albumTagMap);
			} else {
				updateAlbumTagMaps(albumTagMap);
			}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return new Album(serverId, album.getObjectId(), album.getCreatedAt(),
				imageUrl, thumbnailUrl, type,
				videoUrl);
	}
	
	public static void deleteAlbum(String albumId) throws SQLException {
		 List<Album> albums = getAlbumForGivenId(albumId);
		Dao<Album, Integer> dao = databaseHelper.getAlbumDao();
		dao.delete(albums);
	}
	
	public static void updateAlbum(Album album) throws SQLException {
		Dao<Album, Integer> dao = databaseHelper.getAlbumDao();
		dao.update(album);
	}
	
	// GROUP
		public static Group getGroupForGivenId(int dbId) throws SQLException {
			Dao<Group, Integer> groupDao = databaseHelper.getGroupDao();
			List<Group> groups = groupDao.queryForEq("id", dbId);
			if (groups != null && groups.size() > 0) {
				return groups.get(0);
			} else {
				return null;
			}
		}
		
		public static Group getGroupForGivenGroupId(String groupId) throws SQLException {
			Dao<Group, Integer> groupDao = databaseHelper.getGroupDao();
			List<Group> groups = groupDao.queryForEq("groupId", groupId);
			if (groups != null && groups.size() > 0) {
				return groups.get(0);
			} else {
				return null;
			}
		}
		
		public static List<Group> getGroupForGivenSchoolIdId(String schoolId) throws SQLException {
			Dao<Group, Integer> groupDao = databaseHelper.getGroupDao();
			List<Group> groups = groupDao.queryForEq("schoolId", schoolId);
			if (groups != null && groups.size() > 0) {
				return groups;
			} else {
				return null;
			}
		}
		

		public static List<Group> getAllGroups() throws SQLException {
			Dao<Group, Integer> groupDao = databaseHelper.getGroupDao();
			List<Group> groups = groupDao.queryForAll();
			return groups;
		}
		
		public static List<String> getAllGroupIds() {
			List<String> groupIds = null;
			try {
				if(JuniorBaseActivity.getGroupList() != null) {
					for (Group group : JuniorBaseActivity.getGroupList()) {
						if (groupIds == null) {
							groupIds = new ArrayList<String>();
						}
						groupIds.add(group.getGroupId());
					}
				}	
			} catch(Exception e) {
				
			}
			return groupIds;
		}

		public static Group addGroup(Group group) throws SQLException {
			if (getGroupForGivenGroupId(group.getGroupId()) != null) {
				databaseHelper.getGroupDao().update(group);
			} else {
				databaseHelper.getGroupDao().create(group);
			}
			return getGroupForGivenGroupId(group.getGroupId());
		}
		
		public static Group addGroupFromParseObject(ParseObject parseObject) throws SQLException {
			int type = 0;
			if(parseObject.get("type") != null) {
				type = parseObject.getInt("type");
			}
			Group group = new Group(parseObject.getObjectId(), parseObject.getString("name"), parseObject.getString("ownerId"), parseObject.getCreatedAt(), parseObject.getUpdatedAt(), parseObject.getString("schoolId"),type);
			group = addGroup(group);
			return group;
		}
		
		public static Group updateGroup(Group group) throws SQLException {
			databaseHelper.getGroupDao().update(group);
			return group;
		}
		
		public static void deleteGroup(Group group) throws SQLException {
			if (group != null) {
				databaseHelper.getGroupDao().delete(group);
			}
		}
		
		public static void deleteGroupById(String id) throws SQLException {
			Group group = DBUtil.getGroupForGivenGroupId(id);
			if (group != null) {
				deleteGroup(group);
			}
		}
		
		public static void refreshGroup(Group group) throws SQLException {
			databaseHelper.getGroupDao().refresh(group);
		}
		
		//GROUP MAP
		
		public static List<GroupMap> getAllGroupMaps() throws SQLException {
			return databaseHelper.getGroupMapDao().queryForAll();
		}
		
		public static List<GroupMap> getGroupMapForGivenGroupAndType(Group group, String type) throws SQLException {
			QueryBuilder<Group, Integer> groupQueryBuilder = databaseHelper.getGroupDao().queryBuilder();
			groupQueryBuilder.where().eq("id", group.getId());
			
			QueryBuilder<GroupMap, Integer> groupMapQueryBuilder = databaseHelper.getGroupMapDao().queryBuilder();
			groupMapQueryBuilder.where().eq("type", type);
			return groupMapQueryBuilder.join(groupQueryBuilder).query();
		}
		
		public static List<GroupMap> getGroupMapForGivenGroup(Group group) throws SQLException {
			QueryBuilder<Group, Integer> groupQueryBuilder = databaseHelper.getGroupDao().queryBuilder();
			groupQueryBuilder.where().eq("id", group.getId());
			
			QueryBuilder<GroupMap, Integer> groupMapQueryBuilder = databaseHelper.getGroupMapDao().queryBuilder();
			List<GroupMap> members = groupMapQueryBuilder.join(groupQueryBuilder).query();
			return members;
		}
		
		public static long getGroupMembersCountForGivenGroup(Group group) throws SQLException {
			List<GroupMap> maps = getGroupMapForGivenGroup(group);
			if( maps != null) {
				return maps.size();
			}
			return 0;
		}

		public static GroupMap getGroupMapForUserId(Group group, String userId) throws SQLException {
			QueryBuilder<Group, Integer> groupQueryBuilder = databaseHelper.getGroupDao().queryBuilder();
			groupQueryBuilder.where().eq("id", group.getId());
			
			QueryBuilder<GroupMap, Integer> groupMapQueryBuilder = databaseHelper.getGroupMapDao().queryBuilder();
			groupMapQueryBuilder.where().eq("userId", userId);
			List<GroupMap> groups = groupMapQueryBuilder.join(groupQueryBuilder).query();
			if ( groups != null && groups.size() > 0) {
				return groups.get(0);
			} else {
				return null;
			}
		}
		
		public static List<GroupMap> getGroupMapForUserId(String userId) throws SQLException {
			QueryBuilder<GroupMap, Integer> groupMapQueryBuilder = databaseHelper.getGroupMapDao().queryBuilder();
			groupMapQueryBuilder.where().eq("userId", userId);
			return groupMapQueryBuilder.query();
		}


		public static GroupMap addGroupMap(GroupMap groupMap) throws SQLException {
			return databaseHelper.getGroupMapDao().createIfNotExists(groupMap);
		}
		
		public static void addGroupMapForGivenIds(Group dbGroup, List<KeyValue> users, String type) throws SQLException {
			for(KeyValue user : users) {
				GroupMap groupMap = new GroupMap(dbGroup, user.getValue(), user.getKey(), type);
				addGroupMap(groupMap);
			}
		}
		
		public static void addGroupMapForGivenParseObject(Group dbGroup, String type, String role, String user) throws SQLException {
			if(dbGroup != null && type != null) {
				GroupMap groupMap = new GroupMap(dbGroup, role, type, user);
				addGroupMap(groupMap);
			}
		}
		
		public static void deleteGroupMap(GroupMap groupMap) throws SQLException {
			if (groupMap != null) {
				if(Constants.KID.equalsIgnoreCase(groupMap.getType())) {
					boolean status = checkGivenKidSharedWithDifferentEntity(groupMap.getUserId());
					if(!status) {
						deleteKidUsingId(groupMap.getUserId());
					}
				}
				databaseHelper.getGroupMapDao().delete(groupMap);
			}
		}
		
		public static void deleteGroupMap(Group group, String userId) throws SQLException {
			GroupMap groupMap = DBUtil.getGroupMapForUserId(group, userId);
			if (groupMap != null) {
				deleteGroupMap(groupMap);
			}
		}
		
		public static void deleteGroupMapForGivenGroup(Group group) throws SQLException {
			QueryBuilder<Group, Integer> groupQueryBuilder = databaseHelper.getGroupDao().queryBuilder();
			groupQueryBuilder.where().eq("id", group.getId());
			QueryBuilder<GroupMap, Integer> groupMapQueryBuilder = databaseHelper.getGroupMapDao().queryBuilder();
			List<GroupMap> maps = groupMapQueryBuilder.join(groupQueryBuilder).query();
			for(GroupMap map : maps) {
				deleteGroupMap(map);
			}
		}
		
		public static void deleteAllGroupMaps() throws SQLException {
			List<GroupMap> maps = getAllGroupMaps();
			if(maps != null) {
				for(GroupMap map : maps) {
					if(map.getType().equalsIgnoreCase(Constants.KID)) {
						String userId = map.getUserId();
						boolean status = checkGivenKidSharedWithDifferentEntity(userId);
						if(!status) {
							deleteKidUsingId(userId);
						}
					}
				}
			}
		}
		
}
