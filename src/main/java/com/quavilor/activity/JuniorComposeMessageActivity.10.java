package com.quavilor.activity;
import android.os.AsyncTask;
import android.view.View;
import com.quavilor.Constants;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.emojiview.EmojiconEditText;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Kid;
import com.quavilor.model.Parent;
import com.quavilor.model.Teacher;
import com.quavilor.model.TeacherClassroomMap;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.quavilor.zoom.InitAuthSDKCallback;
import com.quavilor.zoom.UserLoginCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import us.zoom.sdk.PreMeetingServiceListener;

public class JuniorComposeMessageActivity extends JuniorBaseActivity implements View.OnClickListener, InitAuthSDKCallback, UserLoginCallback.ZoomDemoAuthenticationListener, PreMeetingServiceListener {

    List<String> messageGroupIds;
    List<String> messageTeacherIds;
    List<String> messageClassroomIds;
    List<String> messageKidIds;
    List<String> messageAllTeachers;

    private EmojiconEditText message;
    ParseObject featureLimitObject;
    private MyCustomProgressDialog progressDialog;
    private Map<String, String> senderInfo = null;

    public class GetFeatureLimit extends AsyncTask<ParseObject, ParseObject, Boolean> {

        boolean initial;
        List<String> phoneNumbers = new ArrayList<>();

        public GetFeatureLimit(boolean initialTry) {
            this.initial = initialTry;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        protected Boolean doInBackground(ParseObject... params) {

            try {
                List<ParseObject> creditObjects = null;
                if(isDirectorApplication()){
                    creditObjects = ParseUtil.getParseObjects("MessageCredits", "type", "sms", "instituteId", juniorPreferences.getInstituteId());
                }
                else if(isFranchiserApplication()){
                    creditObjects = ParseUtil.getParseObjects("MessageCredits", "type", "sms", "instituteId", juniorPreferences.getFranchiseId());
                }
                else {
                    creditObjects = ParseUtil.getParseObjects("MessageCredits", "type", "sms", "schoolId", juniorPreferences.getSchoolID());
                    if(creditObjects == null || creditObjects.size() == 0){
                        creditObjects = ParseUtil.getParseObjects("MessageCredits", "type", "sms", "instituteId", juniorPreferences.getInstituteId());
                    }
                }

                if (creditObjects != null && creditObjects.size() > 0) {
                    featureLimitObject = creditObjects.get(0);
                }

                if (initial) {
                    return true;
                }

                List<Teacher> allTeachers = DBUtil.getAllTeachers();
                List<String> teacherIdsToGet = new ArrayList<>();
                if(allTeachers != null && allTeachers.size() > 0){
                    for(Teacher teacher: allTeachers){
                        if(teacher.getRole() == 3 || (teacher.getRole() == 2 && teacher.getSchoolID() != null && teacher.getSchoolID().equals(juniorPreferences.getSchoolID()))){
                            teacherIdsToGet.add(teacher.getTeacherID());
                        }
                    }
                }

                if (senderInfo != null && senderInfo.get("name").equalsIgnoreCase("@ALL")) {

                    //kids table for get families
                    List<Kid> kids = DBUtil.getAllKidsForGivenSchool(juniorPreferences.getSchoolID());
                    if (kids != null && kids.size() > 0) {
                        List<String> familyIds = new ArrayList<>();
                        for (Kid k : kids) {
                            familyIds.add(k.getFamilyId());
                        }
                        if (familyIds.size() > 0){
                            List<Parent> parents = DBUtil.getAllParents(familyIds);
                            if(parents != null && parents.size() > 0){
                                for(Parent p: parents){
                                    if(p.getPhoneNumber() != null && p.getPhoneNumber().length() > 0 && !phoneNumbers.contains(p.getPhoneNumber())){
                                        phoneNumbers.add(p.getPhoneNumber());
                                    }
                                }
                            }
                        }
                    }

                    List<String> teacherIdsForPhoneNumber = new ArrayList<>();
                    if (allTeachers != null && allTeachers.size() > 0) {
                        for (Teacher teacher : allTeachers) {
                            if(teacher.getRole() == 3){
                                teacherIdsForPhoneNumber.add(teacher.getTeacherID());
                            }
                            else if (teacher.getSchoolID() != null && teacher.getSchoolID().equals(juniorPreferences.getSchoolID())) {
                                teacherIdsForPhoneNumber.add(teacher.getTeacherID());
                            }
                        }
                    }

                    if(teacherIdsForPhoneNumber.size() > 0){
                        List<Teacher> teachers = DBUtil.getAllTeachers(teacherIdsForPhoneNumber);
                        if(teachers != null){
                            for(Teacher teacher: teachers){
                                if(teacher.getPhoneNumber() != null && teacher.getPhoneNumber().length() > 0 && !phoneNumbers.contains(teacher.getPhoneNumber())){
                                    phoneNumbers.add(teacher.getPhoneNumber());
                                }
                            }
                        }
                    }
                }
                else {
                    //classrooms table all classes
                    if (messageClassroomIds != null && messageClassroomIds.size() > 0) {
                        for (String classroomId : messageClassroomIds) {
                            Classroom classroom = DBUtil.getClassFromDB(classroomId);
                            List<Kid> kids = null;
                            if(classroom != null && classroom.getClassroomType() == 2){
                                kids = DBUtil.getDaycareKids(classroom.getClassroomId(), juniorPreferences.getSchoolID());
                            }
                            else {
                                //kids local db classroomid equal to classroomid and kids families
                                kids = DBUtil.getKidsFromDBForGivenClass(classroom);
                            }
                            if (kids != null && kids.size() > 0) {
                                List<String> familyIds = new ArrayList<>();
                                for (Kid k : kids) {
                                    familyIds.add(k.getFamilyId());
                                }
                                if (familyIds.size() > 0){
                                    List<Parent> parents = DBUtil.getAllParents(familyIds);
                                    if(parents != null && parents.size() > 0){
                                        for(Parent p: parents){
                                            if(p.getPhoneNumber() != null && p.getPhoneNumber().length() > 0 && !phoneNumbers.contains(p.getPhoneNumber())){
                                                phoneNumbers.add(p.getPhoneNumber());
                                            }
                                        }
                                    }
                                }
                            }

                            //teachersclassroommap teacherClassroomMapTeacherId & teachers table teacherId and phone number
                            List<TeacherClassroomMap> classroomMaps = DBUtil.getTeachersMapForClassroomId(classroomId);
                            if (classroomMaps != null && classroomMaps.size() > 0) {
                                for (TeacherClassroomMap map : classroomMaps) {
                                    teacherIdsToGet.add(map.getTeacherClassroomMapTeacherId());
                                }
                                List<Teacher> teachers = DBUtil.getAllTeachers(teacherIdsToGet);
                                if(teachers != null){
                                    for(Teacher teacher: teachers){
                                        if(teacher.getPhoneNumber() != null && teacher.getPhoneNumber().length() > 0 && !phoneNumbers.contains(teacher.getPhoneNumber())){
                                            phoneNumbers.add(teacher.getPhoneNumber());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if(messageGroupIds != null && messageGroupIds.size() > 0){
                        for(String group: messageGroupIds){
                            //group table groupId and groupmap table groupId and type of userid (kid or teacher)
                            Group group1 = DBUtil.getGroupForGivenGroupId(group);
                            if(group1 != null){
                                List<GroupMap> maps = DBUtil.getGroupMapForGivenGroup(group1);
                                List<String> teacherGroup = new ArrayList<>();
                                List<String> kidGroup = new ArrayList<>();
                                for(GroupMap groupMap: maps){
                                    if(groupMap.getType().equals(Constants.KID)) {
                                        kidGroup.add(groupMap.getUserId());
                                    }
                                    else {
                                        teacherGroup.add(groupMap.getUserId());
                                    }
                                }

                                //teachers table teacherId and phone number
                                if(teacherGroup.size() > 0) {
                                    List<Teacher> teachers = DBUtil.getAllTeachers(teacherGroup);
                                    if(teachers != null){
                                        for(Teacher teacher: teachers){
                                            if(teacher.getPhoneNumber() != null && teacher.getPhoneNumber().length() > 0 && !phoneNumbers.contains(teacher.getPhoneNumber())){
                                                phoneNumbers.add(teacher.getPhoneNumber());
                                            }
                                        }
                                    }
                                }

                                //kids local db for the given kid ids and kids families
                                if(kidGroup.size() > 0) {
                                    List<Kid> kids = DBUtil.getAllKidsForGivenIds(kidGroup);
                                    if (kids != null && kids.size() > 0) {
                                        List<String> familyIds = new ArrayList<>();
                                        for (Kid k : kids) {
                                            familyIds.add(k.getFamilyId());
                                        }
                                        if (familyIds.size() > 0) {
                                            List<Parent> parents = DBUtil.getAllParents(familyIds);
                                            if (parents != null && parents.size() > 0) {
                                                for (Parent p : parents) {
                                                    if (p.getPhoneNumber() != null && p.getPhoneNumber().length() > 0 && !phoneNumbers.contains(p.getPhoneNumber())) {
                                                        phoneNumbers.add(p.getPhoneNumber());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                    //kids table local db for the given kid ids and kids families
                    if (messageKidIds != null && messageKidIds.size() > 0) {
                        List<Kid> kids = DBUtil.getAllKidsForGivenIds(messageKidIds);
                        if (kids != null && kids.size() > 0) {
                            List<String> familyIds = new ArrayList<>();
                            List<String> classrooms = new ArrayList<>();
                            for (Kid k : kids) {
                                familyIds.add(k.getFamilyId());
                                if(!classrooms.contains(k.getKidClassroomId())){
                                    classrooms.add(k.getKidClassroomId());
                                }
                            }
                            if (familyIds.size() > 0) {
                                List<Parent> parents = DBUtil.getAllParents(familyIds);
                                if (parents != null && parents.size() > 0) {
                                    for (Parent p : parents) {
                                        if (p.getPhoneNumber() != null && p.getPhoneNumber().length() > 0 && !phoneNumbers.contains(p.getPhoneNumber())) {
                                            phoneNumbers.add(p.getPhoneNumber());
                                        }
                                    }
                                }
                            }

                            if(classrooms.size() > 0){
                                //teachersclassroommap teacherClassroomMapTeacherId & teachers table teacherId and phone number
                                for(String classroomId: classrooms) {
                                    List<TeacherClassroomMap> classroomMaps = DBUtil.getTeachersMapForClassroomId(classroomId);
                                    if (classroomMaps != null && classroomMaps.size() > 0) {
                                        for (TeacherClassroomMap map : classroomMaps) {
                                            teacherIdsToGet.add(map.getTeacherClassroomMapTeacherId());
                                        }
                                        List<Teacher> teachers = DBUtil.getAllTeachers(teacherIdsToGet);
                                        if(teachers != null){
                                            for(Teacher teacher: teachers){
                                                if(teacher.getPhoneNumber() != null && teacher.getPhoneNumber().length() > 0 && !phoneNumbers.contains(teacher.getPhoneNumber())){
                                                    phoneNumbers.add(teacher.getPhoneNumber());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    //teacher table local db all directors and teachers of this school
                    if (messageAllTeachers != null && messageAllTeachers.size() > 0) {
                        List<String> teacherIdsForPhoneNumber = new ArrayList<>();

                        if (allTeachers != null && allTeachers.size() > 0) {
                            for (Teacher teacher : allTeachers) {
                                if(teacher.getRole() == 3){
                                    teacherIdsForPhoneNumber.add(teacher.getTeacherID());
                                }
                                else if (teacher.getSchoolID() != null && teacher.getSchoolID().equals(juniorPreferences.getSchoolID())) {
                                    teacherIdsForPhoneNumber.add(teacher.getTeacherID());
                                }
                            }
                        }

                        if(teacherIdsForPhoneNumber.size() > 0){
                            List<Teacher> teachers = DBUtil.getAllTeachers(teacherIdsForPhoneNumber);
                            if(teachers != null){
                                for(Teacher teacher: teachers){
                                    if(teacher.getPhoneNumber() != null && teacher.getPhoneNumber().length() > 0 && !phoneNumbers.contains(teacher.getPhoneNumber())){
                                        phoneNumbers.add(teacher.getPhoneNumber());
                                    }
                                }
                            }
                        }

                    }
                    //teacher table local db for the selected teachers
                    else if (messageTeacherIds != null && messageTeacherIds.size() > 0) {
                        List<Teacher> teachers = DBUtil.getAllTeachers(messageTeacherIds);
                        if(teachers != null){
                            for(Teacher teacher: teachers){
                                if(teacher.getPhoneNumber() != null && teacher.getPhoneNumber().length() > 0 && !phoneNumbers.contains(teacher.getPhoneNumber())){
                                    phoneNumbers.add(teacher.getPhoneNumber());
                                }
                            }
                        }
                    }
                }
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            super.onPostExecute(aVoid);

            progressDialog.dismiss();

            if (initial) {
                SMSInfoDialog(phoneNumbers, 0, initial);
            } else {

                int noOfSMS = 0;
                int textLength = message.getText().toString().length();

                if (textLength > 0) {
                    int remainder = textLength % 160;
                    noOfSMS = textLength / 160;

                    if (remainder > 0)
                        noOfSMS++;
                }

                SMSInfoDialog(phoneNumbers, noOfSMS, initial);
            }
        }

    }
}
