/*
 * Represents one message as an ORMLite row and also carries UI state while it is displayed.
 * Annotated fields are persisted; the public unannotated fields (progress views, status image,
 * like layout, progress counter, fetch flag, file size) live only in memory and are empty again
 * whenever a row is reloaded. Several accessor pairs read and write the same field, so a value set
 * through one name is visible through the other. Equality and hashing rest on the generated id, so
 * separately loaded copies of the same saved row compare equal.
 */
package com.quavilor.model;

import android.widget.ImageView;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavilor.customview.FavouriteLikeLayout;
import com.quavilor.customview.ProgressDownloader;
import com.quavilor.customview.VideoProgressDownloader;

import java.io.Serializable;
import java.util.Date;

/**
 * No table name is given, so ORMLite derives the table name from the class rather than from the
 * PARSE_MESSAGE constant.
 */
@DatabaseTable
public class Message implements Serializable, Cloneable {

    /**
     * Fixes the serialization version. Changing it makes previously serialized Message instances
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 2039016362805923548L;

    /**
     * These UI widgets are tied to the message while it is shown. They carry no database
     * annotation, so they are never stored and are null on every loaded instance.
     */
    public ProgressDownloader squareprogress;
    public VideoProgressDownloader videoProgressDownloader;
    public ImageView statusview;
    /**
     * volatile makes a progress value written on one thread visible to readers on another thread.
     * A read-modify-write such as ++ is still not atomic.
     */
    public volatile int progressInteger;
    public boolean statusFetching = false;
    /**
     * The database assigns this key when the row is first created, and it stays null until then.
     * equals and hashCode depend on that null state.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * This field is stored in the messageId column and reached through setMessageUUID and
     * getMessageUUID. It is separate from the similarly named messageID field below.
     */
    @DatabaseField(columnName = PARSE_MESSAGE_UUID_ID)
    private String messageId;

    /**
     * This field is stored in the ObjectId column and exposed by getMessageID and setMessageID.
     * Only letter case separates its name from messageId above.
     */
    @DatabaseField(columnName = PARSE_OBJECTID)
    private String messageID;

    @DatabaseField(columnName = PARSE_SCHOOLID)
    private String schoolId;

    @DatabaseField(columnName = PARSE_FAMILYID)
    private String familyId;

    @DatabaseField(columnName = PARSE_CLASSID)
    private String classId;

    @DatabaseField(columnName = PARSE_MESSAGE_KIDID)
    private String kidId;

    @DatabaseField(columnName = PARSE_MESSAGE_REMINDERID)
    private String reminderId;

    /**
     * createdTime maps to createdAt. PARSE_MESSAGE_TIME has the same value, so either constant
     * selects this column.
     */
    @DatabaseField(columnName = PARSE_MESSAGE_CREATE)
    private Date createdTime;

    @DatabaseField(columnName = PARSE_REMINDER_TIME)
    private Date reminderTime;

    @DatabaseField(columnName = PARSE_MESSAGE_UPDATEDTIME)
    private Date updateTime;

    @DatabaseField(columnName = PARSE_MESSAGE_RECEIVER)
    private String receiver;

    /**
     * A field annotated without a columnName takes its Java field name as the column name, so
     * renaming such a field also renames its column.
     */
    @DatabaseField
    private String senderName;

    @DatabaseField(columnName = PARSE_MESSAGE_RECEIVERNAME)
    private String receiverName;

    @DatabaseField(columnName = PARSE_MESSAGE_TYPE)
    private int type;

    @DatabaseField(columnName = PARSE_MESSAGE_SENDER)
    private String sender;

    @DatabaseField
    private String value;

    /**
     * The raw image bytes are stored as a blob. The getter, setter and clone all share the same
     * array rather than copying it.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] image;

    @DatabaseField
    private boolean thumbnail;

    @DatabaseField
    private String attachmentName;

    @DatabaseField
    private String attachmentPath;

    @DatabaseField
    private String imageURL;

    @DatabaseField
    private String imageThumbnailURL;

    /**
     * isLiked and totalLikes are stored independently. Setting one does not adjust the other, so
     * callers must keep the count and the flag consistent.
     */
    @DatabaseField
    private boolean isLiked;

    @DatabaseField
    private int totalLikes;

    @DatabaseField
    private String albumId = null;

    /**
     * The literal column names used from here down repeat values of PARSE_ constants (groupId,
     * ThreadID, videoAlbumId, isDeleted, deletedBy, groupSchoolId, chatId, tripLogId). A rename
     * has to change both places.
     */
    @DatabaseField(columnName = "groupId")
    private String groupId = null;

    @DatabaseField
    private boolean imageAvailable;

    @DatabaseField(columnName = "ThreadID")
    private String threadID;

    /**
     * The SenderType column defaults to 0 in the schema, and the primitive also starts at 0 in a
     * new instance.
     */
    @DatabaseField(columnName = MESSAGE_SENDERTYPE, defaultValue = "0")
    private int senderType;

    @DatabaseField
    private boolean isAttachment;

    /**
     * messageStatus is a plain int with a column default of 0. Its values are not constrained
     * here.
     */
    @DatabaseField(defaultValue = "0")
    private int messageStatus;

    @DatabaseField
    private int count;

    /**
     * The NewMessage and NewMessageComment flags both default to false in the schema.
     */
    @DatabaseField(columnName = "NewMessage", defaultValue = "false")
    private boolean newMessageArrived;

    @DatabaseField(columnName = "NewMessageComment", defaultValue = "false")
    private boolean newMessageCommentArrived;

    @DatabaseField(columnName = "videoAlbumId")
    private String videoAlbumId = null;

    @DatabaseField(columnName = "isDeleted", defaultValue = "false")
    private boolean isDeleted;

    /**
     * fileSize is not persisted, so it is 0 on any instance read back from the database.
     */
    public int fileSize;

    @DatabaseField(columnName = "deletedBy")
    private String deletedBy = null;

    /**
     * groupSchoolId is also read and written through getDefaultSchoolId and setDefaultSchoolId,
     * even though the defaultSchoolId constant names a different key.
     */
    @DatabaseField(columnName = "groupSchoolId")
    private String groupSchoolId;

    @DatabaseField(columnName = "chatId")
    private String chatId;

    /**
     * tripLogId is shared by the MessageTripLogId and TrackingId accessor pairs.
     */
    @DatabaseField(columnName = "tripLogId")
    private String tripLogId;

    public FavouriteLikeLayout favouriteLikeLayout;

    /**
     * These key names back the column mappings, and annotations may use them before their
     * declaration because they are compile-time constants. Some values repeat: createdAt appears
     * twice, and messageId serves both the UUID column and the likes lookup key.
     */
    public static final String MESSAGE_ALBUMID = "albumId";
    public static final String MESSAGE_SENDERTYPE = "SenderType";
    public static final String PARSE_SCHOOLID = "SchoolID";
    public static final String PARSE_FAMILYID = "FamilyID";
    public static final String PARSE_THREADID = "ThreadID";
    public static final String PARSE_CLASSID = "ClassID";
    public static final String PARSE_OBJECTID = "ObjectId";
    public static final String PARSE_MESSAGE = "Messages";
    public static final String PARSE_MESSAGE_KIDID = "KidID";
    public static final String PARSE_MESSAGE_REMINDERID = "reminderId";
    public static final String PARSE_MESSAGE_CREATE = "createdAt";
    public static final String PARSE_REMINDER_TIME = "reminderTime";
    public static final String PARSE_MESSAGE_TIME = "createdAt";
    public static final String PARSE_MESSAGE_UPDATEDTIME = "updatedAt";
    public static final String PARSE_MESSAGE_RECEIVER = "Receiver";
    public static final String PARSE_MESSAGE_RECEIVERNAME = "ReceiverName";
    public static final String PARSE_MESSAGE_SENDERROLE = "SenderRole";
    public static final String PARSE_MESSAGE_TYPE = "Type";
    public static final String PARSE_MESSAGE_SENDER = "Sender";
    public static final String PARSE_MESSAGE_SENDERID = "SenderId";
    public static final String PARSE_MESSAGE_VAL = "Message";
    public static final String PARSE_GROUP_MESSAGE_ID = "groupSchoolId";
    public static final String PARSE_MESSAGE_PHOTO = "Photo";
    public static final String PARSE_MESSAGE_VIDEO_DOWNLOAD_STATUS = "videoDownLoadStatus";
    public static final String PARSE_MESSAGE_PHOTOTHUMBNAIL = "PhotoThumbnail";
    public static final String PARSE_MESSAGE_ATTACHMENT = "Attachment";
    public static final String PARSE_MESSAGE_NEWMESSAGE = "NewMessage";
    public static final String PARSE_MESSAGE_NEWMESSAGECOMMENT = "NewMessageComment";
    public static final String PARSE_MESSAGE_LIKES = "LikesPerMessage";
    public static final String PARSE_MESSAGE_LIKES_COUNT = "likesCount";
    public static final String PARSE_MESSAGE_LIKES_ID = "messageId";
    public static final String PARSE_MESSAGE_VIDEO_ALBUM_ID = "videoAlbumId";
    public static final String PARSE_MESSAGE_IS_DELETED = "isDeleted";
    public static final String PARSE_MESSAGE_DELETED_BY = "deletedBy";
    public static final String PARSE_MESSAGE_CHAT_ID = "chatId";
    public static final String PARSE_MESSAGE_GROUPID = "groupId";
    public static final String PARSE_MESSAGE_DEFAULT_SCHOOL_ID = "defaultSchoolId";
    public static final String PARSE_MESSAGE_UUID_ID = "messageId";
    public static final String PARSE_MESSAGE_TRIP_LOG_ID = "tripLogId";
    public static final String PARSE_MESSAGE_ID = "id";
    public static final String PARSE_MESSAGE_REMINDER_STATUS = "reminderStatus";

    //------------------------End of schema of the table Messages-----------------------------------------------------------------

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public Integer getId() {
        return this.id;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public byte[] getImage() {
        return this.image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setGroupSchoolId(String groupSchoolId) {
        this.groupSchoolId = groupSchoolId;
    }

    public String getGroupSchoolId() {
        return this.groupSchoolId;
    }

    public boolean isImageAvailable() {
        return imageAvailable;
    }

    public void setImageAvailable(boolean imageAvailable) {
        this.imageAvailable = imageAvailable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getFamilyID() {
        return familyId;
    }

    public void setFamilyID(String familyId) {
        this.familyId = familyId;
    }

    public String getKidID() {
        return kidId;
    }

    public void setKidID(String kidId) {
        this.kidId = kidId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getClassID() {
        return classId;
    }

    public void setClassID(String classId) {
        this.classId = classId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public Date getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(Date reminderTime) {
        this.reminderTime = reminderTime;
    }

    public boolean isthumbnail() {
        return thumbnail;
    }

    public void setthumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getimageThumbnailURL() {
        return imageThumbnailURL;
    }

    public void setimageThumbnailURL(String imageThumbnailURL) {
        this.imageThumbnailURL = imageThumbnailURL;
    }

    public String getThreadID() {
        return threadID;
    }

    public void setThreadID(String threadID) {
        this.threadID = threadID;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public boolean getNewMessageArrived() {
        return newMessageArrived;
    }

    public void setNewMessageArrived(boolean newMessageArrived) {
        this.newMessageArrived = newMessageArrived;
    }

    public boolean isNewMessageCommentArrived() {
        return newMessageCommentArrived;
    }

    public void setNewMessageCommentArrived(boolean newMessageCommentArrived) {
        this.newMessageCommentArrived = newMessageCommentArrived;
    }

    public boolean isAttachment() {
        return isAttachment;
    }

    public void setAttachment(boolean isAttachment) {
        this.isAttachment = isAttachment;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getReminderId() {
        return reminderId;
    }

    public void setReminderId(String reminderId) {
        this.reminderId = reminderId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setIsLiked(boolean _isLiked) {
        this.isLiked = _isLiked;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    public void setParseMessageVideoAlbumId(String videoAlbumId) {
        this.videoAlbumId = videoAlbumId;
    }

    public String getParseMessageVideoAlbumId() {
        return this.videoAlbumId;
    }

    public boolean getParseMessageIsDeleted() {
        return this.isDeleted;
    }

    public void setParseMessageIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setParseMessageDeletedBy(String deletedBy) {
        this.deletedBy = deletedBy;
    }

    public String getParseMessageDeletedBy() {
        return this.deletedBy;
    }

    public void setMessageTripLogId(String tripLogId) {
        this.tripLogId = tripLogId;
    }

    public String getMessageTripLogId() {
        return this.tripLogId;
    }

    /**
     * Alias for groupSchoolId, so setDefaultSchoolId and setGroupSchoolId overwrite the same
     * value.
     */
    public String getDefaultSchoolId() {
        return this.groupSchoolId;
    }

    public void setDefaultSchoolId(String groupSchoolId) {
        this.groupSchoolId = groupSchoolId;
    }

    /**
     * Alias for tripLogId, so setTrackingId and setMessageTripLogId overwrite the same value.
     */
    public void setTrackingId(String tripLogId) {
        this.tripLogId = tripLogId;
    }

    public String getTrackingId() {
        return this.tripLogId;
    }

    @Override
    public String toString() {

        // Only sender, receiver, text and attachment name are printed. Ids, dates and image bytes
        // are left out, so two different messages can produce identical strings.
        return "Message [sender=  " + sender + "  , senderName=  " + senderName + "  , receiver=  " + receiver + "  , receiverName=  " + receiverName +
                "  , value=  " + value + "  , attachmentName=  " + attachmentName + "  ]";
    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;

        // Comparing getClass keeps equality symmetric between a Message and any subclass instance.
        if ((o == null) || (getClass() != o.getClass()))
            return false;

        Message message = (Message) o;
        // Two unsaved messages with null ids are never equal, even when their content matches.
        // After saving, copies with the same id are equal: ids 7 and 7 give true, while null and
        // null give false.
        return this.getId() != null && this.getId().equals(message.getId());
    }

    @Override
    public int hashCode() {
        // While the id is null the identity hash is used, so the hash changes once the database
        // assigns an id. An instance added to a HashSet before saving is no longer found by
        // contains afterwards.
        return this.getId() != null ? this.getId().hashCode() : System.identityHashCode(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy. The clone shares the image array and any attached
        // views with this instance and keeps the same id, so the two compare equal.
        return super.clone();
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return this.chatId;
    }

    /**
     * Writes the messageId column, which is looked up by PARSE_MESSAGE_UUID_ID, not the ObjectId
     * column.
     */
    public void setMessageUUID(String messageUUID) {
        this.messageId = messageUUID;
    }

    public String getMessageUUID() {
        return this.messageId;
    }

}
