package com.quavilor.util;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.data.DatabaseHelper;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.enums.SENDER_TYPE;
import com.quavilor.model.Album;
import com.quavilor.model.AlbumRecipientMap;
import com.quavilor.model.Kid;
import com.quavilor.model.Message;
import com.quavilor.model.Reminder;
import com.quavilor.model.TeacherClassroomMap;
import com.quavilor.preferences.JuniorPreferences;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DBUtil {

    public static DatabaseHelper databaseHelper;
    public static List<String> unknowUsers = new ArrayList<>();
    private static JuniorPreferences juniorPreferences;

    public static class InfoObject{
        List<String> schoolIds = new ArrayList<String>();
        List<String> classIds = new ArrayList<>();
        List<String> kidIds = new ArrayList<>();
        String familyId;
    }

    public static boolean validateAndUpdateMessageInDb(Context context, List<ParseObject> messageParseObjectList, boolean isLoadMoreMessages, boolean skipValidation, boolean onResumeCall) throws  ParseException, SQLException {

        if(messageParseObjectList != null && messageParseObjectList.size() >0 && databaseHelper != null){
            Dao<Message, Integer> messageInteger;

            Message uiMessage;
            InfoObject infoObject = new InfoObject();
            boolean isUserTypeAdmin;
            List<String> threadIds= new ArrayList<>();
            List<ParseObject> getThreadMessages;

            if(isLoadMoreMessages && messageParseObjectList.size() > 1){
                ArrayList<ParseObject> listFirst = new ArrayList<>();
                for(int i=messageParseObjectList.size()-1;i>=0;i--){
                    listFirst.add(messageParseObjectList.get(i));
                }
                messageParseObjectList = (List<ParseObject>) listFirst;
            }

            messageInteger = databaseHelper.getMessageDao();
            String value;
            for(ParseObject parseObject:messageParseObjectList) {
                if(parseObject.get("ThreadID") != null){
                    value = parseObject.getString("ThreadID");
                    if(!threadIds.contains(value)){
                        Message message = getMessageForGivenMessageId(parseObject.getString("ThreadID"));
                        if(message == null){
                            threadIds.add(value);
                        }
                    }
                }
            }

            // this is to accommodate the thread for the messages which are being thread is being added afterwards
            if(threadIds.size() > 0){
                getThreadMessages = ParseUtil.getParseObjectsForListOfKeys("Messages","objectId",threadIds,"isDeleted",true);
                if(getThreadMessages != null && getThreadMessages.size() > 0){
                    getThreadMessages.addAll(messageParseObjectList);
                    messageParseObjectList = getThreadMessages;
                }
            }
            checkAndDeleteMessaageinDB(messageInteger);
            if(juniorPreferences == null){
                juniorPreferences = new JuniorPreferences(context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE));
            }

            if(!skipValidation && messageParseObjectList != null && messageParseObjectList.size() > 0 && !onResumeCall){
                juniorPreferences.setLastMessageUpdateTime(messageParseObjectList.get(messageParseObjectList.size()-1).getCreatedAt());
            }
            isUserTypeAdmin = JuniorBaseActivity.getApplicationUserType() == 1;

            if(isUserTypeAdmin){
                List<String> kidsIdList = new ArrayList<>();
                List<String> listOfClasses = new ArrayList<>();
                List<Kid> kidList;
                List<String> parseKids;

                if (juniorPreferences != null && juniorPreferences.getFamilyID()!= null){
                    kidList = getAllKidsForGivenFamilyId(juniorPreferences.getFamilyID());
                    infoObject.familyId = juniorPreferences.getFamilyID();
                }
                else{
                    Kid kid = JuniorBaseActivity.getSuperKid();
                    kidList = kid != null ? getAllKidsForGivenFamilyId(kid.getFamilyId()) : null;
                    infoObject.familyId = kid != null ? kid.getFamilyId() : null;
                }

                if(kidList!= null){
                    for(Kid kid:kidList){
                        listOfClasses.add(kid.getKidClassroomId());
                        kidsIdList.add(kid.getObjectId());
                        if(kid.getIsDaycareChild() == 1){
                            listOfClasses.add(kid.getDaycareClassId());
                        }
                    }
                }
                parseKids = JuniorBaseActivity.getSchoolList();
                List<String> schoolIds = (parseKids  == null || parseKids.size() == 0) ? getSchoolIds() : parseKids;

                infoObject.classIds = listOfClasses;
                infoObject.kidIds = kidsIdList;
                infoObject.schoolIds = schoolIds;
            }else if(!JuniorBaseActivity.isDirectorApplication() && !JuniorBaseActivity.isFranchiserApplication()){
                if(JuniorBaseActivity.getSuperSchool() != null && JuniorBaseActivity.getSuperSchool().getBranchId()!= null){
                    infoObject.schoolIds.add(JuniorBaseActivity.getSuperSchool().getBranchId());
                }

                if(juniorPreferences != null && juniorPreferences.getListOfClasses() != null)
                    infoObject.classIds = juniorPreferences.getListOfClasses();
                else {
                    List<TeacherClassroomMap> teacherClassroomMaps = getClassMapFromDB(JuniorBaseActivity.getUserId_2());
                    if(teacherClassroomMaps.size()>0) {
                        infoObject.classIds = new ArrayList<>();
                        for (TeacherClassroomMap teacherClassroomMap : teacherClassroomMaps) {
                            infoObject.classIds.add(teacherClassroomMap.getTeacherClassroomClassroomId());
                        }
                    }
                }
            }else{
                List<String> schoolListForDirector = JuniorBaseActivity.getSchoolListForDirector();
                if(schoolListForDirector == null){
                    schoolListForDirector = new ArrayList<>();
                }
                schoolListForDirector.add(juniorPreferences.getSchoolID());
                infoObject.schoolIds = schoolListForDirector;
            }

            String messageId;
            for(ParseObject parseObject : messageParseObjectList){
                try{

                    if(!isValidMessage(parseObject,infoObject) && !skipValidation) {
                        if (JuniorBaseActivity.foregroundCounter <= 0) {
                            JuniorBaseActivity.isValidNotification = false;
                            juniorPreferences.setInvalidMessageId(parseObject.getObjectId());
                        }
                        // messages that fail validation are reported to ErrorLogs
                        try{
                            ParseObject errorLog = new ParseObject("ErrorLogs");
                            errorLog.put("error","MessageValidationFailed");
                            errorLog.put("userId",juniorPreferences.getUserID());
                            errorLog.put("clint","Android");
                            errorLog.put("messageId",parseObject.getObjectId());
                            try {
                                if(ParseInstallation.getCurrentInstallation().getString("appVersion") != null)
                                    errorLog.put("appVersion", ParseInstallation.getCurrentInstallation().getString("appVersion"));

                            }catch(Exception e){
                                errorLog.put("appVersion","Crash");
                            }

                            errorLog.saveEventually();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        continue;
                    }

                    if(((JuniorBaseActivity.isCenterHeadApplication() || JuniorBaseActivity.isDirectorApplication()))
                            && (parseObject.get("Type") != null && ( parseObject.getInt("Type") == MESSAGE_TYPE.PAYMENT.getValue()
                    || parseObject.getInt("Type") == MESSAGE_TYPE.PAYMENT_MESSAGE.getValue())) && !JuniorBaseActivity.checkForReadPermission(3) && !JuniorBaseActivity.checkForWritePermission(3)){
                        continue;
                    }

                    boolean isMessageFromSender = false;
                    messageId = parseObject.getObjectId();

                    uiMessage = DBUtil.getMessageForGivenMessageId(messageId);

                    if(uiMessage != null){
                        if(parseObject.get("isDeleted") != null && parseObject.getBoolean("isDeleted")){
                            uiMessage.setParseMessageIsDeleted(true);
                            if(parseObject.get("deletedBy") != null){
                                uiMessage.setParseMessageDeletedBy(parseObject.getString("deletedBy"));
                                if(parseObject.get("ThreadID") != null){
                                    List<Message> uiMessages = messageInteger.queryForEq("ObjectId",parseObject.getString("ThreadID"));
                                    if(uiMessages != null && uiMessages.size()>0 ){
                                        Message uiMessageThread = uiMessages.get(0);
                                        uiMessageThread.setNewMessageCommentArrived(true);
                                        uiMessageThread.setNewMessageArrived(true);
                                    }
                                }
                            }
                            messageInteger.update(uiMessage);
                            continue;
                        }
                        else if(!uiMessage.getUpdateTime().equals(parseObject.getUpdatedAt())){

                        }else{
                            continue;
                        }
                    }else{
                        uiMessage =  new Message();
                        if(parseObject.get("isDeleted")!=null &&  parseObject.getBoolean("isDeleted")){
                            continue;
                        }
                    }

                    try{
                        if(parseObject.get("defaultSchoolId") != null) {
                            uiMessage.setGroupSchoolId(parseObject.getString("defaultSchoolId"));
                            uiMessage.setDefaultSchoolId(parseObject.getString("defaultSchoolId"));
                        }
                        else {
                            uiMessage.setGroupSchoolId(juniorPreferences.getSchoolID());
                            uiMessage.setDefaultSchoolId(juniorPreferences.getSchoolID());
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    if (parseObject.get("SenderId")!= null && parseObject.getString("SenderId").equals(juniorPreferences.getUserID())) {
                        isMessageFromSender = true;
                    } else {
                        isMessageFromSender = false;
                    }

                    if(isMessageFromSender){
                        uiMessage.setSender(parseObject.getString("SenderId"));
                        if(!isLoadMoreMessages){
                            if(parseObject.getInt("Type") == MESSAGE_TYPE.REMINDER.getValue() && parseObject.getString("reminderId")!= null) {
                                List<Message> uiMessages = messageInteger.queryForEq("ObjectId",parseObject.getString("reminderId"));
                                if(uiMessages != null && uiMessages.size()>0 &&
                                        !parseObject.getString("Message").contains("Edited") &&
                                        !parseObject.getString("Message").contains("Cancelled"))

                                    continue;

                            } else {
                                List<Message> uiMessages = messageInteger.queryForEq("ObjectId",parseObject.getObjectId());
                                if(uiMessages != null && uiMessages.size()>0)
                                    continue;

                                if(parseObject.get("Message") != null){
                                    final QueryBuilder<Message, Integer> builder = messageInteger.queryBuilder();
                                    Where<Message, Integer> values = builder.where();
                                    values.eq("Sender","me");
                                    values.and();
                                    values.isNull("ObjectId");
                                    final List<Message> meMessage = messageInteger.query(builder.prepare());
                                    if(meMessage != null && meMessage.size()>0){
                                        boolean containsMessage = false;
                                        for(Message message:meMessage){
                                            if(message.getValue().equals(parseObject.getString("Message"))){
                                                containsMessage = true;
                                                break;
                                            }
                                        }
                                        if(containsMessage){
                                            continue;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else{
                        if(parseObject.getString("SenderId")!= null){
                            uiMessage.setSender(parseObject.getString("SenderId"));
                        }else{
                            uiMessage.setSender(parseObject.getString("Sender"));
                        }
                        uiMessage.setNewMessageArrived(true);
                    }



                    uiMessage.setMessageID(parseObject.getObjectId());
                    uiMessage.setCreatedTime(parseObject.getCreatedAt());
                    if(parseObject.get("Message")!= null)uiMessage.setValue(parseObject.getString("Message"));
                    if(parseObject.get("Receiver")!= null)uiMessage.setReceiver(parseObject.getString("Receiver"));
                    if(parseObject.get("Type")!= null){
                        int messageType = parseObject.getInt("Type");
                        uiMessage.setType(messageType);
                        if(messageType == MESSAGE_TYPE.REMINDER.getValue()){
                            if(isLoadMoreMessages) {
                                continue;
                            }else{
                                String reminderId = parseObject.getString("reminderId");
                                uiMessage.setReminderId(reminderId);
                                if(reminderId != null){
                                    Reminder reminder = updateReminderFromParse(reminderId,context);
                                    if (reminder != null) {
                                        uiMessage.setReminderTime(reminder.getReminder_date_time());
                                    }
                                }
                            }
                        }
                        if(messageType == MESSAGE_TYPE.TRANSPORT.getValue() && parseObject.get("tripLogId") != null){
                            uiMessage.setMessageTripLogId(parseObject.getString("tripLogId"));
                        }

                        if(messageType == MESSAGE_TYPE.NEW_ACTIVITY_CREATED.getValue()){
                            String learningSessionId = parseObject.getString("reminderId");
                            if(learningSessionId != null){
                                uiMessage.setGroupId(learningSessionId);
                                Map<String,String> params = new HashMap<>();
                                params.put("learningSessionId",learningSessionId);

                                Object responseObj =   ParseCloud.callFunction("function_getLearningSessionDetails",params);
                                if(responseObj != null) {
                                    HashMap<String, Object> learningSessionResponse = (HashMap<String, Object>) responseObj;
                                    StringBuilder messageBuilder = new StringBuilder();
                                    StringBuilder listOfDevelopmentAreas = new StringBuilder();

                                    ParseObject learningCategory = (ParseObject) learningSessionResponse.get("LearningCategory");
                                    ParseObject learningSession = (ParseObject) learningSessionResponse.get("LearningSession");
                                    ParseObject learningActivity = (ParseObject) learningSessionResponse.get("LearningActivity");
                                    List<ParseObject> learningMeasures = (List<ParseObject>) learningSessionResponse.get("LearningMeasures");



                                    for (int i = 0; i < learningMeasures.size(); i++) {
                                        listOfDevelopmentAreas.append(learningMeasures.get(i).getString("name"));
                                        if (i == learningMeasures.size() - 1) {
                                            listOfDevelopmentAreas.append(".");
                                        } else {
                                            listOfDevelopmentAreas.append(",");
                                        }
                                    }
                                    messageBuilder.append("<font color=#FFFFFF>New Activity has been created </font><br>");
                                    messageBuilder.append("<font color=#DDDDDD>Activity : </font><font color=#FFFFFF>").append(learningActivity.getString("name")).append("</font><br>");
                                    messageBuilder.append("<font color=#DDDDDD>Category : </font><font color=#FFFFFF>").append(learningCategory.getString("name")).append("</font><br>");
                                    messageBuilder.append("<font color=#DDDDDD>Description : </font><font color=#FFFFFF>").append(learningSession.getString("description")).append("</font><br>");
                                    if (listOfDevelopmentAreas.length() > 0) {
                                        messageBuilder.append("<font color=#DDDDDD>Development Areas : </font><font color=#FFFFFF>");
                                        messageBuilder.append(listOfDevelopmentAreas);
                                        messageBuilder.append("</font><br>");
                                    }
                                    uiMessage.setValue(messageBuilder.toString());
                                    Log.d("Learning MessageBuilder","" + uiMessage.getValue());
                                }
                            }
                        }

                        if(messageType == MESSAGE_TYPE.LIVE_MEET.getValue()){
                            uiMessage.setReminderId(parseObject.getString("reminderId"));
                        }
                    }

                    if(parseObject.get("trackingId")!= null) uiMessage.setTrackingId(parseObject.getString("trackingId"));

                    if(parseObject.getUpdatedAt() != null)uiMessage.setUpdateTime(parseObject.getUpdatedAt());

                    if(parseObject.get("ThreadID")!= null){
                        uiMessage.setThreadID(parseObject.getString("ThreadID"));
                        List<Message> uiMessages = messageInteger.queryForEq("ObjectId",parseObject.getString("ThreadID"));
                        if(uiMessages == null || uiMessages.size() <= 0)
                            continue;
                        Message uiMessageThread = uiMessages.get(0);
                        if(uiMessageThread.getCount() == -1)uiMessageThread.setCount(1);
                        else uiMessageThread.setCount(uiMessageThread.getCount()+1);
                        if(parseObject.getUpdatedAt() != null)uiMessageThread.setUpdateTime(parseObject.getUpdatedAt());

                        uiMessageThread.setNewMessageCommentArrived(true);
                        uiMessageThread.setNewMessageArrived(true);
                        if(isLoadMoreMessages){
                            uiMessageThread.setNewMessageCommentArrived(false);
                            uiMessageThread.setNewMessageArrived(false);
                        }
                        Log.d("MESSAGE","reached");
                        messageInteger.createOrUpdate(uiMessageThread);
                    }
                    if(!isMessageFromSender){
                        if(((parseObject.getInt("Type") == MESSAGE_TYPE.MESSAGE.getValue()) || parseObject.getInt("Type") == MESSAGE_TYPE.QUERY.getValue())){
                            if(parseObject.getString("SenderId") != null && !updateSenderTypeIfContactExist(uiMessage,parseObject.getString("SenderId"))){
                                ExecutorService executorService = Executors.newCachedThreadPool();
                                if(!DBUtil.unknowUsers.contains(uiMessage.getSender())){
                                    DBUtil.unknowUsers.add(uiMessage.getSender());
                                    executorService.submit(new updateContactDetails(uiMessage.getSender()));
                                }
                            }
                        }
                    }

                    if(parseObject.get("KidID")!= null) uiMessage.setKidID(parseObject.getString("KidID"));
                    if(parseObject.get("FamilyID")!= null)uiMessage.setFamilyID(parseObject.getString("FamilyID"));
                    if(parseObject.get("ClassID")!= null)uiMessage.setClassID(parseObject.getString("ClassID"));
                    if(parseObject.get("SchoolID")!= null)uiMessage.setSchoolId(parseObject.getString("SchoolID"));
                    if(parseObject.get("groupId")!= null)uiMessage.setGroupId(parseObject.getString("groupId"));

                    if(isMessageFromSender){
                        if(JuniorBaseActivity.getApplicationUserType() == 2){
                            setReceiverName(true,parseObject,uiMessage);
                        }else if(JuniorBaseActivity.getApplicationUserType() == 1){
                            setReceiverName(false,parseObject,uiMessage);
                        }
                    }else{
                        if(JuniorBaseActivity.getApplicationUserType() == 1){
                            setReceiverName(false,parseObject,uiMessage);
                        }else if(JuniorBaseActivity.getApplicationUserType() == 2 ){
                            if(uiMessage.getSenderType() == SENDER_TYPE.UNKNOWN.getValue() && isSenderTypeTeacher(parseObject.getString("SenderId"),parseObject.getString("Sender"))){
                                uiMessage.setSenderType(SENDER_TYPE.TEACHER.getValue());
                            }
                            if(uiMessage.getSenderType() == SENDER_TYPE.TEACHER.getValue()) {
                                setReceiverName(true, parseObject, uiMessage);
                            }
                        }
                    }

                    if(parseObject.get("Attachment") != null) {
                        uiMessage.setAttachment(true);
                        ParseFile parseAttachmentFile = parseObject.getParseFile("Attachment");
                        String attachmentPath = parseAttachmentFile.getUrl();
                        if(attachmentPath != null && attachmentPath.length() > 0){
                            uiMessage.setAttachmentPath(attachmentPath);
                            String name = parseAttachmentFile.getName();
                            int index = name.indexOf("_",0);
                            name = name.substring(index+1);
                            uiMessage.setAttachmentName(name);

                        }else{
                            uiMessage.setAttachment(false);
                        }
                    }
                    else{
                        uiMessage.setAttachment(false);
                    }

                    uiMessage.setImageAvailable(false);
                    if(parseObject.get("Photo") != null){
                        UUID uuid = UUID.randomUUID();
                        String randomUUID = uuid.toString();
                        Album album = new Album(randomUUID);
                        if(parseObject.get("PhotoThumbnail")!= null)
                            album.setThumbnailPath(parseObject.getParseFile("PhotoThumbnail").getUrl());
                        if(parseObject.get("Photo") != null)
                            album.setImagePath(parseObject.getParseFile("Photo").getUrl());
                        databaseHelper.getAlbumDao().create(album);
                        uiMessage.setAlbumId(randomUUID);
                    }

                    if(parseObject.get("albumId") != null){
                        String albumId = parseObject.getString("albumId");
                        if(albumId != null && albumId.length() > 0 ){
                            List<ParseObject> parseObjects = ParseUtil.getParseObjects("Album","albumId",albumId);
                            if(parseObjects != null && parseObjects.size() >0){
                                insertAlbum(parseObjects);
                                uiMessage.setAlbumId(albumId);
                            }

                            if(JuniorBaseActivity.getApplicationUserType() == 2) {
                                AlbumRecipientMap albumRecipientMap = getAlbumRecipientMap("albumId",albumId);
                                if(albumRecipientMap == null){
                                    albumRecipientMap = new AlbumRecipientMap();
                                    albumRecipientMap.setAlbumId(albumId);
                                    albumRecipientMap.setSchoolId(parseObject.getString("defaultSchoolId"));
                                    createAlbumRecipientMap(albumRecipientMap);
                                }
                            }else{
                                String kidId = parseObject.get("KidID") != null ? parseObject.getString("KidID") :   JuniorBaseActivity.getSuperKid().getKidId();
                                AlbumRecipientMap albumRecipientMap = getAlbumRecipientMap("albumId",albumId,"kidId",kidId);
                                if(albumRecipientMap == null){
                                    albumRecipientMap = new AlbumRecipientMap();
                                    albumRecipientMap.setAlbumId(albumId);
                                    albumRecipientMap.setKidId(kidId);
                                    createAlbumRecipientMap(albumRecipientMap);
                                }
                            }
                        }

                    }

                    if(parseObject.get("videoAlbumId") != null){
                        String parseMessageVideoAlbumId = parseObject.getString("videoAlbumId");
                        if(parseMessageVideoAlbumId != null && parseMessageVideoAlbumId.length() > 0 ){
                            List<ParseObject> parseObjects = ParseUtil.getParseObjects("Album","albumId",parseMessageVideoAlbumId);
                            if(parseObjects != null && parseObjects.size() >0){
                                insertAlbum(parseObjects);
                                uiMessage.setParseMessageVideoAlbumId(parseMessageVideoAlbumId);
                            }

                        }
                    }

                    if(getMessageForGivenMessageId(parseObject.getObjectId()) == null){
                        messageInteger.create(uiMessage);
                    }else{
                        messageInteger.update(uiMessage);
                    }


                }
                catch(Exception ex){
                    ex.printStackTrace();
                }

            }
            Log.d("MESSAGE","Completed Saving, returning");
            return true;
        }
        return false;
    }


}
