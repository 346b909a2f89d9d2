package com.quavilor.util;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.quavilor.Constants;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.School;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the local groups and their members in step with Parse.
 */
public class GroupUtil {

    /**
     * Reloads the members (teachers and kids) of the group: adds the new ones and removes the
     * ones that left. Nothing is removed when a member list could not be loaded.
     */
    public static void refreshGroup(Group group) throws SQLException, ParseException {
        School school = JuniorBaseActivity.getSuperSchool();
        List<String> memberIds = new ArrayList<>();

        List<ParseObject> teacherObjects = ParseUtil.getUsersForGivenGroupId(group.getGroupId(), "Teacher");
        if (teacherObjects != null) {
            for (ParseObject teacherObject : teacherObjects) {
                memberIds.add(teacherObject.getObjectId());
                if (DBUtil.getGroupMapForUserId(group, teacherObject.getObjectId()) == null) {
                    JuniorUtil.checkAndAddTeacherToGroup(group, teacherObject);
                }
            }
        }

        List<ParseObject> kidObjects = ParseUtil.getUsersForGivenGroupId(group.getGroupId(), Constants.KID);
        if (kidObjects != null) {
            for (ParseObject kidObject : kidObjects) {
                memberIds.add(kidObject.getObjectId());
                if (DBUtil.getGroupMapForUserId(group, kidObject.getObjectId()) == null) {
                    JuniorUtil.checkAndAddKidToGroup(group, school, kidObject);
                }
            }
        }

        if (teacherObjects != null && kidObjects != null) {
            List<GroupMap> groupMaps = DBUtil.getGroupMapForGivenGroup(group);
            if (groupMaps != null) {
                for (GroupMap groupMap : groupMaps) {
                    if (!memberIds.contains(groupMap.getUserId())) {
                        DBUtil.deleteGroupMap(groupMap);
                    }
                }
            }
        }
    }

    /**
     * Reloads the groups of the teacher with their members, and removes the local groups of the
     * current school that the teacher no longer has.
     */
    public static void refreshTeacherGroups(String userId) throws SQLException, ParseException {
        List<ParseObject> groupObjects = ParseUtil.getGroupsForGivenUserId(userId, "Teacher");
        if (groupObjects == null) {
            return;
        }
        List<String> groupIds = new ArrayList<>();
        for (ParseObject groupObject : groupObjects) {
            if (groupObject.get("deleted") != null && groupObject.getBoolean("deleted"))
                continue;
            groupIds.add(groupObject.getObjectId());
            Group group = DBUtil.addGroupFromParseObject(groupObject);
            refreshGroup(group);
        }

        List<Group> localGroups = DBUtil.getGroupForGivenSchoolIdId(JuniorBaseActivity.getSuperSchool().getBranchId());
        if (localGroups != null) {
            for (Group group : localGroups) {
                if (!groupIds.contains(group.getGroupId())) {
                    DBUtil.deleteGroupMapForGivenGroup(group);
                    DBUtil.deleteGroup(group);
                }
            }
        }
    }
}
