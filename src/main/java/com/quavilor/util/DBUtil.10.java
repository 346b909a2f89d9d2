package com.quavilor.util;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.data.DatabaseHelper;
import com.quavilor.model.AlbumRecipientMap;
import com.quavilor.model.AlbumTagMap;
import com.quavilor.model.Files;
import com.quavilor.model.Kid;
import com.quavilor.model.Poll;
import com.quavilor.model.PollOptions;
import com.quavilor.model.PollResults;
import com.quavilor.model.School;
import com.quavilor.model.Teacher;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBUtil {
	public static DatabaseHelper databaseHelper;

	public static void getPollsFromParseAndAddInSQL(String schoolId)
		throws ParseException, SQLException
	{
		List<ParseObject> allPollParseObject = ParseUtil.getParseObjects(
				"Poll", "schoolId", schoolId);
		List<String> pollObjectIds = new ArrayList<String>();
		if (allPollParseObject != null && allPollParseObject.size() > 0
				&& databaseHelper != null) {
			for (ParseObject pollParseObject : allPollParseObject) {
				try {
					createPollFromParse(pollParseObject);
					if ((pollParseObject.get("isDeleted") == null || !pollParseObject
							.getBoolean("isDeleted"))
							&& (!pollObjectIds.contains(pollParseObject
									.getObjectId())))
						pollObjectIds.add(pollParseObject.getObjectId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			getPollsOptionsFromParseAndAddInSQL(pollObjectIds);
			getPollResultsFromParseAndAddInSQL(pollObjectIds);

		}
	}
	
	public static List<Poll> getPollsFromParseAndAddInSQLForKid(Kid kid)
			throws ParseException, SQLException {
		List<Poll> listOfPolls = new ArrayList<Poll>();
		List<ParseObject> allPollObjects = ParseUtil.getParsePollObjectsForGivenKidId(kid);
		List<String> pollObjectIds = new ArrayList<String>();
		if (allPollObjects != null && allPollObjects.size() > 0
				&& databaseHelper != null) {
			for (ParseObject pollParseObject : allPollObjects) {
				try {
					pollParseObject.put("kidId", kid.getKidId());
					listOfPolls.add(createPollFromParse(pollParseObject));
					pollObjectIds.add(pollParseObject.getObjectId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			getPollsOptionsFromParseAndAddInSQL(pollObjectIds);
			getPollResultsFromParseAndAddInSQL(pollObjectIds, kid);
		}
		return listOfPolls;
	}

	public static Poll createPollFromParse(ParseObject pollParse) {
		Poll pollObject = null;
		try {
			pollObject = getPollFromDB("objectId",
					pollParse.getObjectId());
			boolean newPoll = false;
			if (pollObject == null) {
				pollObject = new Poll();
				newPoll = true;
			}

			pollObject.setPollObjectId(pollParse.getObjectId());
			pollObject.setPollCreatedAt(pollParse.getCreatedAt());
			pollObject.setPollUpdatedAt(pollParse.getUpdatedAt());
			pollObject.setPollQuestion(pollParse
					.getString("question"));
			pollObject.setPollCreatedBy(pollParse
					.getString("createdBy"));
			pollObject.setPollAudienceId(pollParse
					.getString("audienceId"));
			pollObject.setPollAudienceType(pollParse
					.getInt("audienceType"));
			pollObject.setPollSchoolId(pollParse
					.getString("schoolId"));
			pollObject.setPollEndsAt(pollParse
					.getDate("pollEndsAt"));
			if (pollParse.get("kidId") != null)
				pollObject.setPollKidId(pollParse
						.getString("kidId"));
			if (pollParse.get("isDeleted") != null
					&& pollParse.getBoolean("isDeleted") && !newPoll)
				deletePoll(pollObject);

			if (newPoll)
				createPoll(pollObject);
			else
				updatePoll(pollObject);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pollObject;
	}

	public static Poll getPollFromDB(String columnName, String columnValue)
			throws SQLException {
		Poll pollObject = null;
		List<Poll> listOfPollObjects = databaseHelper.getPollDao()
				.queryForEq(columnName, columnValue);
		if (listOfPollObjects != null && listOfPollObjects.size() > 0)
			pollObject = listOfPollObjects.get(0);
		return pollObject;
	}

	public static void createPoll(Poll pollObj) throws SQLException {
		try {
			databaseHelper.getPollDao().create(pollObj);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updatePoll(Poll poll) throws SQLException {
		try {
			databaseHelper.getPollDao().update(poll);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void deletePoll(Poll poll) throws SQLException {
		try {
			databaseHelper.getPollDao().delete(poll);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static List<Poll> getPollListFromDB(String columnName,
			String columnValue) throws SQLException {
		List<Poll> listOfPollObjects = databaseHelper.getPollDao()
				.queryForEq(columnName, columnValue);

		if (listOfPollObjects != null && listOfPollObjects.size() > 0) {
			return listOfPollObjects;
		}
		return null;
	}

	public static List<Poll> getPollsInCreatedOrderFromDB(String columnName,
			String columnValue) throws SQLException {
		List<Poll> listOfPollObjects = null;
		Dao<Poll, Integer> pollDto = databaseHelper.getPollDao();
		QueryBuilder<Poll, Integer> queryBuilder = pollDto.queryBuilder();
		Where<Poll, Integer> where = queryBuilder.where();
		where.eq(columnName, columnValue);
		queryBuilder.orderBy("createdAt", false);
		where.and().ne("isDeleted", true);
		PreparedQuery<Poll> preparedQuery = queryBuilder.prepare();
		listOfPollObjects = pollDto.query(preparedQuery);

		if (listOfPollObjects.size() > 0) {
			return listOfPollObjects;
		}
		return null;
	}

	public static Poll getPollFromDB(String columnName1, String columnValue1,
			String columnName2, String columnValue2) throws SQLException {
		List<Poll> listOfPollObjects = null;
		Dao<Poll, Integer> pollDto = databaseHelper.getPollDao();
		QueryBuilder<Poll, Integer> queryBuilder = pollDto.queryBuilder();
		Where<Poll, Integer> where = queryBuilder.where();
		where.eq(columnName1, columnValue1);
		where.and();
		where.eq(columnName2, columnValue2);
		PreparedQuery<Poll> preparedQuery = queryBuilder.prepare();

		listOfPollObjects = pollDto
				.query(preparedQuery);

		if (listOfPollObjects != null && listOfPollObjects.size() > 0) {
			return listOfPollObjects.get(0);
		}
		return null;
	}

	public static void getPollsOptionsFromParseAndAddInSQL(List<String> list)
			throws ParseException, SQLException {
		int skip = 0;
		List<ParseObject> allPOParseObject;
		boolean needToGetMore = true;
		while (needToGetMore) {
			allPOParseObject = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys(
					"PollOptions", "pollId",
					list, skip);
			if (allPOParseObject != null && allPOParseObject.size() > 0
					&& databaseHelper != null) {
				for (ParseObject pollOptionsParseObject : allPOParseObject) {
					try {
						createPollOptionsFromParse(pollOptionsParseObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// a full page of 1000 means there may be more to fetch
			if (allPOParseObject == null || allPOParseObject.size() != 1000) {
				needToGetMore = false;
			} else {
				needToGetMore = true;
				allPOParseObject.clear();
				skip = skip + 1000;
			}
		}
	}

	public static PollOptions createPollOptionsFromParse(
			ParseObject pollOptionsParse) {
		PollOptions pollOptionsObject = null;
		try {
			pollOptionsObject = getPollOptionsFromDB(
					"objectId", pollOptionsParse.getObjectId());
			boolean newPollOptions = false;
			if (pollOptionsObject == null) {
				pollOptionsObject = new PollOptions();
				newPollOptions = true;
			}

			pollOptionsObject.setPollOptionsObjectId(pollOptionsParse
					.getObjectId());
			pollOptionsObject.setPollOptionsCreatedAt(pollOptionsParse
					.getCreatedAt());
			pollOptionsObject.setPollOptionsPollId(pollOptionsParse
					.getString("pollId"));
			pollOptionsObject.setPollOption(pollOptionsParse
					.getString("option"));
			pollOptionsObject.setPollOptionsOrder(pollOptionsParse
					.getInt("order"));
			if (newPollOptions)
				createPollOptions(pollOptionsObject);
			else
				updatePollOptions(pollOptionsObject);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pollOptionsObject;
	}

	public static PollOptions getPollOptionsFromDB(String columnName,
			String columnValue) throws SQLException {
		PollOptions pollOptionsObject = null;
		List<PollOptions> listOfPollOptionsObjects = databaseHelper
				.getPollOptionsDao().queryForEq(columnName, columnValue);
		if (listOfPollOptionsObjects != null
				&& listOfPollOptionsObjects.size() > 0)
			pollOptionsObject = listOfPollOptionsObjects.get(0);
		return pollOptionsObject;
	}

	public static List<PollOptions> getPollOptionsListFromDB(String columnName,
			String columnValue) throws SQLException {
		List<PollOptions> listOfPollOptionsObjects = null;
		Dao<PollOptions, Integer> pollOptionsDto = databaseHelper
				.getPollOptionsDao();
		QueryBuilder<PollOptions, Integer> queryBuilder = pollOptionsDto
				.queryBuilder();
		queryBuilder.where().eq(columnName, columnValue);
		queryBuilder.orderBy("order", true);
		PreparedQuery<PollOptions> preparedQuery = queryBuilder.prepare();
		listOfPollOptionsObjects = pollOptionsDto
				.query(preparedQuery);

		if (listOfPollOptionsObjects.size() > 0) {
			return listOfPollOptionsObjects;
		}
		return null;
	}

	public static void createPollOptions(PollOptions pollOptionsObj)
			throws SQLException {
		try {
			databaseHelper.getPollOptionsDao().create(pollOptionsObj);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updatePollOptions(PollOptions pollOptions)
			throws SQLException {
		try {
			databaseHelper.getPollOptionsDao().update(pollOptions);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void deletePollOptions(PollOptions pollOptions)
			throws SQLException {
		try {
			databaseHelper.getPollOptionsDao().delete(pollOptions);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void getPollResultsFromParseAndAddInSQL(List<String> list)
			throws ParseException, SQLException {
		int skip = 0;
		List<ParseObject> allPOParseObject;
		boolean needToGetMore = true;
		while (needToGetMore) {
			 allPOParseObject = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys(
					"PollResults", "pollId",
					list, skip);
			if (allPOParseObject != null && allPOParseObject.size() > 0
					&& databaseHelper != null) {
				for (ParseObject pollResultsParseObject : allPOParseObject) {
					try {
						createPollResultsFromParse(pollResultsParseObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (allPOParseObject == null || allPOParseObject.size() != 1000) {
				needToGetMore = false;
			} else {
				needToGetMore = true;
				allPOParseObject.clear();
				skip = skip + 1000;
			}
		}
	}
	
	public static void getPollResultsFromParseAndAddInSQL(List<String> list, Kid kid)
			throws ParseException, SQLException {
		int skip = 0;
		List<ParseObject> allPOParseObject;
		boolean needToGetMore = true;
		while (needToGetMore) {
			allPOParseObject = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys(
					"PollResults",
					"pollId", list,
					"kidId", kid.getKidId(), skip);
			if (allPOParseObject != null && allPOParseObject.size() > 0
					&& databaseHelper != null) {
				for (ParseObject pollResultsParseObject : allPOParseObject) {
					try {
						createPollResultsFromParse(pollResultsParseObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (allPOParseObject == null || allPOParseObject.size() != 1000) {
				needToGetMore = false;
			} else {
				needToGetMore = true;
				allPOParseObject.clear();
				skip = skip + 1000;
			}
		}
	}

	public static PollResults createPollResultsFromParse(
			ParseObject pollResultsParse) {
		PollResults pollResultsObject = null;
		try {
			pollResultsObject = getPollResultsFromDB(
					"objectId", pollResultsParse.getObjectId());
			boolean newPollResults = false;
			if (pollResultsObject == null) {
				pollResultsObject = new PollResults();
				newPollResults = true;
			}

			pollResultsObject.setPollResultsObjectId(pollResultsParse
					.getObjectId());
			pollResultsObject.setPollResultsCreatedAt(pollResultsParse
					.getCreatedAt());
			pollResultsObject.setPollResultsPollId((pollResultsParse
					.getString("pollId")));
			pollResultsObject.setPollResultsPollOptionId(pollResultsParse
					.getString("pollOptionId"));
			pollResultsObject.setPollResultsSelectedOption(pollResultsParse
					.getString("selectedOption"));
			pollResultsObject.setPollResultsKidId(pollResultsParse
					.getString("kidId"));
			pollResultsObject.setPollResultsUserId(pollResultsParse
					.getString("userId"));

			if (newPollResults)
				createPollResults(pollResultsObject);
			else
				updatePollResults(pollResultsObject);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pollResultsObject;
	}

	public static PollResults getPollResultsFromDB(String columnName,
			String columnValue) throws SQLException {
		PollResults pollResultsObject = null;
		List<PollResults> listOfPollResultsObjects = databaseHelper
				.getPollResultsDao().queryForEq(columnName, columnValue);
		if (listOfPollResultsObjects != null
				&& listOfPollResultsObjects.size() > 0)
			pollResultsObject = listOfPollResultsObjects.get(0);
		return pollResultsObject;
	}

	public static List<PollResults> getPollResultsListFromDB(String columnName,
			String columnValue) throws SQLException {
		List<PollResults> listOfPollResultsObjects = databaseHelper
				.getPollResultsDao().queryForEq(columnName, columnValue);

		if (listOfPollResultsObjects != null
				&& listOfPollResultsObjects.size() > 0) {
			return listOfPollResultsObjects;
		}
		return null;
	}

	public static List<PollResults> getPollResultsListFromDB(
			String columnName1, String columnValue1, String columnName2,
			String columnValue2) throws SQLException {
		List<PollResults> listOfPollResultsObjects = null;
		Dao<PollResults, Integer> pollResultsDto = databaseHelper
				.getPollResultsDao();
		QueryBuilder<PollResults, Integer> queryBuilder = pollResultsDto
				.queryBuilder();
		Where<PollResults, Integer> where = queryBuilder.where();
		where.eq(columnName1, columnValue1);
		where.and();
		where.eq(columnName2, columnValue2);

		PreparedQuery<PollResults> preparedQuery = queryBuilder.prepare();
		listOfPollResultsObjects = pollResultsDto
				.query(preparedQuery);

		if (listOfPollResultsObjects != null
				&& listOfPollResultsObjects.size() > 0) {
			return listOfPollResultsObjects;
		}
		return null;
	}

	public static void createPollResults(PollResults pollResultsObj)
			throws SQLException {
		try {
			databaseHelper.getPollResultsDao().create(pollResultsObj);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updatePollResults(PollResults pollResults)
			throws SQLException {
		try {
			databaseHelper.getPollResultsDao().update(pollResults);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void deletePollResults(PollResults pollResults)
			throws SQLException {
		try {
			databaseHelper.getPollResultsDao().delete(pollResults);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

//getting all files and storing in to Local db
	public static void getFilesFromParseAndAddInSQL(String schoolId)
			throws ParseException, SQLException {

		List<ParseObject> allStudentsParseObject = ParseUtil.getParseObjects("Files", "schoolId", schoolId);

		if (allStudentsParseObject != null
				&& allStudentsParseObject.size() > 0 && databaseHelper != null) {
				for (ParseObject parentParseObj : allStudentsParseObject) {
					try {
						createFilesFromParse(parentParseObj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}

	public static Files createFilesFromParse(ParseObject filesParse) {
		Files fileObj = null;
		try {
			fileObj = getFilesFromDB("objectId",
					filesParse.getObjectId());
			boolean fileObjects = false;
			if (fileObj == null) {
				fileObj = new Files();
				fileObjects = true;
			}
			fileObj.setObjectId(filesParse.getObjectId());
			fileObj.setCreatedAt(filesParse.getCreatedAt());
			fileObj.setUpdatedAt(filesParse.getUpdatedAt());
			fileObj.setCreatedBy(filesParse.getString("createdBy"));
			fileObj.setSchoolId(filesParse.getString("schoolId"));
			fileObj.setName(filesParse.getString("name"));
			fileObj.setDescription(filesParse
					.getString("fileDescription"));
			fileObj.setRecipientId(filesParse.getString("recipientId"));
			fileObj.setRecipientType(filesParse.getInt("recipientType"));
			fileObj.setFolderId(filesParse.getString("folderId"));
			fileObj.setOrder(filesParse.getInt("order"));
			if (filesParse.get("permissions") != null) {
				List values = filesParse.getList("permissions");
				if (values != null) {
				Integer[] obj = new Integer[values.size()];
				for(int j = 0; j < values.size(); j++)
				   obj[j] = (Integer)values.get(j);
				fileObj.setPermissions(obj);
				}
			}

			if (filesParse.get("file") != null) {
				ParseFile pfile = filesParse.getParseFile("file");
				if (pfile != null && pfile.getUrl() != null
						&& pfile.getUrl().length() > 0){
					fileObj.setFilePath(pfile.getUrl());
					int idx = pfile.getName().indexOf("_", 0);
					fileObj.setAttachmentName(pfile.getName().substring(idx+1));
				}
				if (filesParse.get("localFilePath") != null)
					fileObj.setLocalFilePath(filesParse
							.getString("localFilePath"));
			}
			if (filesParse.get("thumbnailImage") != null) {
				ParseFile pfile = filesParse.getParseFile("file");
				if (pfile != null && pfile.getUrl() != null
						&& pfile.getUrl().length() > 0)
					fileObj.setThumbnailImage(pfile.getUrl());
			}
			if (filesParse.get("isDeleted") == null
					|| !filesParse.getBoolean("isDeleted")) {
				if (fileObjects)
					createFiles(fileObj);
				else
					updateFiles(fileObj);
			} else {

				if (!fileObjects)
					deleteFiles(fileObj);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileObj;
	}

	public static Files getFilesFromDB(String columnName, String columnValue)
			throws SQLException {
		Files filesObject = null;
		List<Files> listOfFilesObjects = databaseHelper.getFilesDao()
				.queryForEq(columnName, columnValue);
		if (listOfFilesObjects != null && listOfFilesObjects.size() > 0)
			filesObject = listOfFilesObjects.get(0);
		return filesObject;
	}

	public static List<Files> getAllFilesFromDB(String columnName,
			String columnValue) throws SQLException {
		Dao<Files, Integer> classsroomDto = databaseHelper.getFilesDao();
		QueryBuilder<Files, Integer> queryBuilder = classsroomDto.queryBuilder();
		queryBuilder.where().eq(columnName, columnValue);
		queryBuilder.orderBy("createdAt", false);
		PreparedQuery<Files> preparedQuery = queryBuilder.prepare();

		return databaseHelper.getFilesDao().query(preparedQuery);
	}

	public static List<Files> getAllFilesFromDB(String columnName,
			List<String> columnValue) throws SQLException {
		Dao<Files, Integer> classsroomDto = databaseHelper.getFilesDao();
		QueryBuilder<Files, Integer> queryBuilder = classsroomDto.queryBuilder();
		queryBuilder.where().in(columnName, columnValue);
		queryBuilder.orderBy("createdAt", false);
		PreparedQuery<Files> preparedQuery = queryBuilder.prepare();

		return databaseHelper.getFilesDao().query(preparedQuery);
	}

	public static void createFiles(Files filesObject) throws SQLException {
		try {
			databaseHelper.getFilesDao().create(filesObject);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updateFiles(Files filesObject) throws SQLException {
		try {
			databaseHelper.getFilesDao().update(filesObject);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void deleteFiles(Files files) throws SQLException {
		try {
			databaseHelper.getFilesDao().delete(files);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static AlbumTagMap getAlbumTagMap(String columnName,
			String columnValue) throws SQLException {
		AlbumTagMap albumObject = null;
		List<AlbumTagMap> listOfTagMapObjects = databaseHelper
				.getAlbumTagMapDao().queryForEq(columnName, columnValue);
		if (listOfTagMapObjects != null && listOfTagMapObjects.size() > 0)
			albumObject = listOfTagMapObjects.get(0);
		return albumObject;
	}

	public static void createAlbumTagMaps(AlbumTagMap albumTagM)
			throws SQLException {
		try {
			databaseHelper.getAlbumTagMapDao().create(albumTagM);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updateAlbumTagMaps(AlbumTagMap albumTagM)
			throws SQLException {
		try {
			databaseHelper.getAlbumTagMapDao().update(albumTagM);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static AlbumRecipientMap getAlbumRecipientMap(String columnName,
			String columnValue) throws SQLException {
		AlbumRecipientMap albumObject = null;
		List<AlbumRecipientMap> listOfRecipientMapObjects = databaseHelper
				.getAlbumRecipientMapDao().queryForEq(columnName, columnValue);
		if (listOfRecipientMapObjects != null
				&& listOfRecipientMapObjects.size() > 0)
			albumObject = listOfRecipientMapObjects.get(0);
		return albumObject;
	}

	public static List<AlbumRecipientMap> getAlbumRecipientMapList(
			String columnName, String columnValue) throws SQLException {
		List<AlbumRecipientMap> listOfRecipientMapObjects = databaseHelper
				.getAlbumRecipientMapDao().queryForEq(columnName, columnValue);
		if (listOfRecipientMapObjects != null
				&& listOfRecipientMapObjects.size() > 0)
			return listOfRecipientMapObjects;
		return null;
	}

	public static AlbumRecipientMap getAlbumRecipientMap(String columnName1,
			String columnValue1, String columnName2, String columnValue2)
			throws SQLException {
		AlbumRecipientMap albumObject = null;
		Dao<AlbumRecipientMap, Integer> albumRecipientMapDto = databaseHelper
				.getAlbumRecipientMapDao();
		QueryBuilder<AlbumRecipientMap, Integer> queryBuilder = albumRecipientMapDto
				.queryBuilder();
		Where<AlbumRecipientMap, Integer> where = queryBuilder.where();
		where.eq(columnName1, columnValue1);
		where.and();
		where.eq(columnName2, columnValue2);
		PreparedQuery<AlbumRecipientMap> preparedQuery = queryBuilder.prepare();

		List<AlbumRecipientMap> listOfRecipientMapObjects = albumRecipientMapDto
				.query(preparedQuery);
		if (listOfRecipientMapObjects != null
				&& listOfRecipientMapObjects.size() > 0)
			albumObject = listOfRecipientMapObjects.get(0);
		return albumObject;
	}

	public static void createAlbumRecipientMap(AlbumRecipientMap albumMapM)
			throws SQLException {
		try {
			databaseHelper.getAlbumRecipientMapDao().create(albumMapM);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updateAlbumRecipientMap(AlbumRecipientMap albumTagM)
			throws SQLException {
		try {
			databaseHelper.getAlbumRecipientMapDao().update(albumTagM);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	static class updateContactDetails implements Runnable {
		String userId;

		updateContactDetails(String userId){
			this.userId = userId;
		}

		@Override
		public void run() {
			try {
				if (userId == null || userId.length() == 0)
					return;
				ParseObject parent = ParseUtil.getParseObject("Parent", userId);

				if (parent != null) {
					String familyId = parent
							.getString("FamilyID");
					Kid kid = DBUtil.GetKidFromFamilyID(familyId);

					if (kid == null) {
						List<ParseObject> kidParseObjects = ParseUtil.getParseObjects(
								"Kid", "FamilyID",
								familyId);

						if (kidParseObjects != null) {
							for (ParseObject kidParseObject : kidParseObjects) {
								School school = DBUtil.getSchoolFromDB(kidParseObject
										.getString("SchoolID"));
								DBUtil.insertKid(kidParseObject,
										DBUtil.getClassFromDB(kidParseObject
												.getString("ClassRoomID")),
										school);
							}
						}
					} else {
						DBUtil.insertParent(parent, kid);
					}
				} else {
					// check if it is teacher
					ParseObject teacher = ParseUtil.getParseObject("Teacher", userId);

					if (teacher != null) {
						Teacher aTeacher = DBUtil.insertTeacher(teacher);
						if (aTeacher != null){
							if (JuniorBaseActivity.getTeacherList() != null)
								JuniorBaseActivity.getTeacherList().add(aTeacher);
						}
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public static class InfoObject {
		String familyId;
		List<String> schoolIds = new ArrayList<String>();
		List<String> classIds = new ArrayList<String>();
		List<String> kidIds = new ArrayList<String>();
	}
}
