/*
 * Sends a locally stored message or reminder to the Parse backend and keeps its local database row
 * in step, and also resolves who sent a received message. onResend marks the message SENDING,
 * builds a Parse object from the message and the app preferences, and saves it in the background.
 * Its callbacks then mark the message SENT with the server id and play a sound through
 * updateMessage and playSound, or mark it FAILED through messageFailed. updateSenderProfile picks
 * between updateKidProfile and updateTeacherProfile, which look the sender up and store a display
 * name on the message.
 */
package com.quavilor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.enums.MESSAGE_STATUS;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.enums.SENDER_TYPE;
import com.quavilor.model.Album;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.Message;
import com.quavilor.model.Parent;
import com.quavilor.model.Person;
import com.quavilor.model.Reminder;
import com.quavilor.model.Teacher;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds only static methods; the one piece of shared state is msgObj, which each onResend call
 * overwrites.
 */
public class MessageUtil {

	/**
	 * Set to the message being resent at the start of onResend; the background callbacks use the
	 * final local sendingMsg instead, which keeps the reference passed to that call.
	 */
	private static Message msgObj;

	/**
	 * Send message to server
	 * 
	 * @param mMessage
	 * @param context
	 * @return false when the resend failed before it went to the server in the background
	 */
	public static boolean onResend(Message mMessage, final Context context) {
		// A one-element array so the anonymous SaveCallback classes can assign the result, which a
		// captured local boolean would not allow.
		final boolean[] returnValue = { true };
		final Message sendingMsg = mMessage;
		msgObj = mMessage;
		// The message is marked SENDING with a fresh update time before any network work, and a
		// failed local update is ignored so the send still goes ahead.
		msgObj.setMessageStatus(MESSAGE_STATUS.SENDING.getValue());
		msgObj.setUpdateTime(new Date());

		try {
			DBUtil.updateMessage(msgObj);
		} catch (SQLException e1) {
		}

		try {
			// Reminders go to the Reminder class with lower-case keys; every other type goes to
			// Messages with the capitalised keys below.
			if (msgObj.getType() == MESSAGE_TYPE.REMINDER.getValue()) {
				Reminder reminder = DBUtil.getReminderQueryForId(msgObj.getId());
				final ParseObject reminderObject = new ParseObject("Reminder");
				// Time and preference are only sent when a local reminder row exists for this
				// message id; otherwise the reminder carries just the message fields.
				if (reminder != null) {
					reminderObject.put("reminderTime", reminder.getReminder_date_time());
					reminderObject.put("remindingPreference", reminder.getRemindingPreference());
				}
				reminderObject.put("message", msgObj.getValue());
				reminderObject.put("status", true);
				reminderObject.put("sender", JuniorBaseActivity.juniorPreferences.getProfilePhoneNumber());
				reminderObject.put("senderId", JuniorBaseActivity.juniorPreferences.getUserID());
				// schoolId is skipped when empty, but the other ids here are only checked for
				// null, so an empty string is still sent.
				if (msgObj.getSchoolId() != null && msgObj.getSchoolId().length() > 0)
					reminderObject.put("schoolId", msgObj.getSchoolId());
				if (msgObj.getClassID() != null)
					reminderObject.put("classId", msgObj.getClassID());
				if (msgObj.getGroupId() != null)
					reminderObject.put("groupId", msgObj.getGroupId());
				if (msgObj.getFamilyID() != null)
					reminderObject.put("familyId", msgObj.getFamilyID());
				if (msgObj.getKidID() != null)
					reminderObject.put("kidId", msgObj.getKidID());
				if (msgObj.getReceiver() != null)
					reminderObject.put("receiver", msgObj.getReceiver());
				if(msgObj.getDefaultSchoolId()!=null){
					reminderObject.put("defaultSchoolId", msgObj.getDefaultSchoolId());
				}
				reminderObject.put("type", msgObj.getType());

				reminderObject.saveInBackground(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						if (e == null) {
							try {
								updateMessage(sendingMsg, reminderObject.getObjectId());
								playSound(context);
							} catch (Exception e1) {
								returnValue[0] = false;
								messageFailed(sendingMsg);
							}
						} else {
							returnValue[0] = false;
							messageFailed(sendingMsg);
						}
					}
				});
			} else {
				final ParseObject messageObject = new ParseObject("Messages");
				messageObject.put("Sender", JuniorBaseActivity.juniorPreferences.getProfilePhoneNumber());
				messageObject.put("SenderId", JuniorBaseActivity.juniorPreferences.getUserID());

				// For meal-idea and sweet-times messages the Sender shown becomes the school name,
				// while SenderId stays the user id.
				if (msgObj.getType() == MESSAGE_TYPE.MEAL_IDEA.getValue()) {
					messageObject.put("Sender", JuniorBaseActivity.juniorPreferences.getSchoolName());
				} else if (msgObj.getType() == MESSAGE_TYPE.SWEET_TIMES.getValue()) {
					messageObject.put("Sender", JuniorBaseActivity.juniorPreferences.getSchoolName());
				}
				if(msgObj.getDefaultSchoolId()!=null){
					messageObject.put("defaultSchoolId", msgObj.getDefaultSchoolId());
				}
				if (msgObj.getSchoolId() != null && msgObj.getSchoolId().length() > 0)
					messageObject.put("SchoolID", msgObj.getSchoolId());

				if (msgObj.getClassID() != null && msgObj.getClassID().length() > 0)
					messageObject.put("ClassID", msgObj.getClassID());

				
				if (msgObj.getGroupId() != null && msgObj.getGroupId().length() > 0)
					messageObject.put("groupId", msgObj.getGroupId());
				
				if (msgObj.getFamilyID() != null && msgObj.getFamilyID().length() > 0)
					messageObject.put("FamilyID", msgObj.getFamilyID());

				if (msgObj.getKidID() != null && msgObj.getKidID().length() > 0)
					messageObject.put("KidID", msgObj.getKidID());

				if (msgObj.getReceiver() != null && msgObj.getReceiver().length() > 0)
					messageObject.put("Receiver", msgObj.getReceiver());

				messageObject.put("Type", msgObj.getType());

				// For user type 1 the super kid's family id replaces any FamilyID copied from the
				// message above.
				if (JuniorBaseActivity.getApplicationUserType() == 1) {
					messageObject.put("FamilyID", JuniorBaseActivity.getSuperKid().getFamilyId());
				}

				messageObject.put("Message", msgObj.getValue());
				messageObject.put("Type", msgObj.getType());

				// The tracking id is split on hyphens into a list, for example "a-b-c" gives [a,
				// b, c]; StringTokenizer drops empty pieces, so "a--b" gives [a, b].
				if (msgObj.getType() == MESSAGE_TYPE.ALERT.getValue() && msgObj.getTrackingId() != null) {
					List<String> alertTypes = new ArrayList<String>();
					StringTokenizer st = new StringTokenizer(msgObj.getTrackingId(), "-");
					while (st.hasMoreTokens()) {
						alertTypes.add(st.nextToken());
					}
					messageObject.put("alertTypes", alertTypes);
				}

				// An attachment takes priority over an album id; only one of the three save paths
				// runs for a message.
				if (msgObj.isAttachment()) {
					File file = new File(msgObj.getAttachmentPath());
					int size = (int) file.length();
					byte[] bytes = new byte[size];
					String attachmentName = msgObj.getAttachmentName();
					// Every character other than a letter, digit, dot or hyphen becomes an
					// underscore, so "my photo (1).jpg" becomes "my_photo__1_.jpg".
					attachmentName = attachmentName.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");

					try {
						BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
						buf.read(bytes, 0, size);
						buf.close();
						final ParseFile parsefile = new ParseFile(attachmentName, bytes);

						// The file is uploaded first and the message is saved only inside this
						// callback, so a message is never stored without its attachment.
						parsefile.saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException e) {
								if (e == null) {
									messageObject.put("Attachment", parsefile);
									messageObject.saveInBackground(new SaveCallback() {
										@Override
										public void done(ParseException e) {
											if (e == null) {
												try {
													updateMessage(sendingMsg, messageObject.getObjectId());
													playSound(context);
												} catch (Exception e1) {
													messageFailed(sendingMsg);
												}
											} else {
												returnValue[0] = false;
												messageFailed(sendingMsg);
											}
										}
									});
								} else {
									returnValue[0] = false;
									messageFailed(sendingMsg);
								}
							}
						});
					} catch (FileNotFoundException e1) {
						returnValue[0] = false;
						messageFailed(sendingMsg);
					} catch (IOException e1) {
						returnValue[0] = false;
						messageFailed(sendingMsg);
					}
				} else if (msgObj.getAlbumId() != null && msgObj.getAlbumId().length() > 0) {
					boolean status = true;
					List<Album> mAlbums = DBUtil.getAlbumForGivenId(msgObj.getAlbumId());
					for (Album album : mAlbums) {
						// Images that already have an object id were uploaded earlier and are
						// skipped, so a resend only uploads the missing ones.
						if (album.getObjectId() == null) {
							String imagePath = album.getImagePath();
							// Drops the first seven characters of the stored path before it is
							// decoded.
							imagePath = imagePath.substring(7, imagePath.length());
							try {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inPreferredConfig = Bitmap.Config.ARGB_8888;
								// Decodes a sampled-down bitmap for a 612 by 816 target, then
								// compresses it to JPEG at quality 60 to keep the upload small.
								Bitmap bitmap = GlideUtil.decodeSampledBitmapFromResource(imagePath, 612, 816);
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
								byte[] bitmapByte = stream.toByteArray();

								ParseFile parseFile = new ParseFile("file.jpg", bitmapByte);
								parseFile.save();
								ParseObject obj = new ParseObject("Album");
								obj.put("albumId", album.getAlbumId());
								obj.put("image", parseFile);
								obj.save();

								// The server id and creation time are stored on the local album
								// row, which keeps the image from being uploaded again on a later
								// resend.
								album.setObjectId(obj.getObjectId());
								album.setCreatedAt(obj.getCreatedAt());
								obj = null;
								DBUtil.updateAlbum(album);
							} catch (Exception e) {
								status = false;
							}
						}
					}

					// A failure on any single image stops the message from being sent and marks it
					// failed.
					if (status) {
						messageObject.put("albumId", msgObj.getAlbumId());
						messageObject.saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException e) {

								if (e == null) {
									try {
										updateMessage(sendingMsg, messageObject.getObjectId());
										playSound(context);
									} catch (Exception e1) {
										returnValue[0] = false;
										messageFailed(sendingMsg);
									}
								} else {
									returnValue[0] = false;
									messageFailed(sendingMsg);
								}
							}
						});
					} else {
						returnValue[0] = false;
						messageFailed(sendingMsg);
					}
				} else {
					messageObject.saveInBackground(new SaveCallback() {

						@Override
						public void done(ParseException e) {
							if (e == null) {
								try {
									updateMessage(sendingMsg, messageObject.getObjectId());
									playSound(context);
								} catch (Exception e1) {
									returnValue[0] = false;
								}
							} else {
								messageFailed(sendingMsg);
							}
						}
					});
				}
			}

		} catch (Exception e) {
			messageFailed(sendingMsg);
			return false;
		}

		return returnValue[0];
	}

	/**
	 * Delete message from local database
	 *
	 */
	public static void onDeleteMessage(Message message) {
		// Database errors are ignored, so a failed delete gives no signal to the caller.
		try {
			DBUtil.deleteMessage(message);
		} catch (SQLException e1) {

		}
	}

	/**
	 * Update message in local database
	 * 
	 * @param messageId
	 */
	private static void updateMessage(Message message, String messageId) {
		// Nothing happens unless the server id, the message and its local id are all present;
		// database errors are swallowed here rather than passed to the callback.
		if (messageId != null && message != null && message.getId() != null) {
			try {
				message.setMessageID(messageId);
				message.setMessageStatus(MESSAGE_STATUS.SENT.getValue());
				DBUtil.updateMessage(message);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Play sound
	 * 
	 * @param context
	 */
	private static void playSound(Context context) {
		try {
			// The player releases itself when playback completes; a failure to create or start it
			// is only printed.
			MediaPlayer mp = MediaPlayer.create(context, R.raw.sound_out);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update message status to failed
	 */
	public static void messageFailed(Message message) {
		// The FAILED status is set on the object even without a local id, but it is written to the
		// database only when one exists.
		if (message != null) {
			message.setMessageStatus(MESSAGE_STATUS.FAILED.getValue());

			if (message.getId() != null) {
				try {
					DBUtil.updateMessage(message);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Update kid profile details
	 * @param mMessage
	 * @return
	 * @throws SQLException
	 */
	public static Kid updateKidProfile(Message mMessage) throws SQLException {
		Kid kid = null;
		// The sender is only looked up when no sender name is stored yet; otherwise the kid is
		// found from the app's kid list and nothing is written.
		if (mMessage.getSenderName() == null || mMessage.getSenderName().length() <= 0) {
			// Get kid details from Parent
			Parent parent = DBUtil.getParentUsingPhoneOrId(mMessage.getSender());
			if (parent != null) {
				// Check for kid id
				if (mMessage.getKidID() != null && mMessage.getKidID().length() > 0) {
					// The kid is found by indexOf with a Kid built from the message's kid id;
					// without a kid id the family's kid is read from the database.
					int index = JuniorBaseActivity.getAllKids().indexOf(new Kid(mMessage.getKidID()));
					if (index > -1) {
						kid = JuniorBaseActivity.getAllKids().get(index);
					}
				} else {
					kid = DBUtil.GetKidFromFamilyID(parent.getFamilyId());
				}

				if (JuniorBaseActivity.getApplicationUserType() == 1) {
					mMessage.setSenderName(parent.getName());
				} else if (JuniorBaseActivity.getApplicationUserType() == 2 && kid != null) {
					// For user type 2 the name reads parent (kid's relation), class, for example
					// "P (K's Father), C1"; without a kid no name is set.
					StringBuffer buffer = new StringBuffer();
					buffer.append(parent.getName());
					buffer.append(" (");
					buffer.append(kid.getName());
					buffer.append("'s ");
					buffer.append(parent.getRelation());
					buffer.append(")");
					Classroom classroom = kid.getClassroom();
					if (classroom != null) {
						DBUtil.refreshClassroom(classroom);
						buffer.append(", ");
						buffer.append(classroom.getName());
					}
					mMessage.setSenderName(buffer.toString());
				}
				// The sender type becomes PARENT and the row is saved even when no name was built
				// for an unlisted user type.
				mMessage.setSenderType(SENDER_TYPE.PARENT.getValue());
				DBUtil.updateMessage(mMessage);
			} else {
				kid = DBUtil.getKid(mMessage.getSender());
				if (kid != null) {
					if (JuniorBaseActivity.getApplicationUserType() == 1) {
						mMessage.setSenderName(kid.getName());
					} else if (JuniorBaseActivity.getApplicationUserType() == 2) {
						// A kid sender is shown with the class in brackets and no space, for
						// example "K(C1)".
						StringBuffer buffer = new StringBuffer();
						buffer.append(kid.getName());
						Classroom classroom = kid.getClassroom();
						if (classroom != null) {
							DBUtil.refreshClassroom(classroom);
							buffer.append("(");
							buffer.append(classroom.getName());
							buffer.append(")");
						}
						mMessage.setSenderName(buffer.toString());
					}
					mMessage.setSenderType(SENDER_TYPE.PARENT.getValue());
					DBUtil.updateMessage(mMessage);
				}
			}
		} else {
			// Under cases of superkid do looping
			if (JuniorBaseActivity.getAllKids().size() == 1) {
				kid = JuniorBaseActivity.getSuperKid();
			} else {
				// Check for kid id
				if (mMessage.getKidID() != null && mMessage.getKidID().length() > 0) {
					int index = JuniorBaseActivity.getAllKids().indexOf(new Kid(mMessage.getKidID()));
					if (index > -1) {
						kid = JuniorBaseActivity.getAllKids().get(index);
					}
				} else if (mMessage.getFamilyID() != null) {
					for (Kid tempKid : JuniorBaseActivity.getAllKids()) {
						if (tempKid.getFamilyId().equalsIgnoreCase(mMessage.getFamilyID())) {
							kid = tempKid;
							break;
						}
					}
				}
			}
		}

		return kid;
	}

	/**
	 * Works out a message's sender by its sender type (a parent's kid or a teacher); a sender of no known type is
	 * looked for among the teachers first in a parent's app and among the kids first in the staff's. The name is
	 * kept on the message. Null when neither is found.
	 */
	public static Person updateSenderProfile(Message msg, Context context) throws SQLException {
		if (msg.getSenderType() == SENDER_TYPE.PARENT.getValue())
			return updateKidProfile(msg);
		if (msg.getSenderType() == SENDER_TYPE.TEACHER.getValue())
			return updateTeacherProfile(msg, context);
		if (JuniorBaseActivity.getApplicationUserType() == 1) {
			Teacher teacher = updateTeacherProfile(msg, context);
			return teacher != null ? teacher : updateKidProfile(msg);
		}
		if (JuniorBaseActivity.getApplicationUserType() == 2) {
			Kid kid = updateKidProfile(msg);
			return kid != null ? kid : updateTeacherProfile(msg, context);
		}
		// A user type other than 1 or 2 gets null here without any lookup.
		return null;
	}

	/**
	 * Update teacher profile details
	 *
	 * @param mMessage
	 * @return
	 * @throws SQLException
	 */
	public static Teacher updateTeacherProfile(Message mMessage, Context context) throws SQLException {
		if (JuniorBaseActivity.getTeacherList() != null) {
			for (Teacher tempTeacher : JuniorBaseActivity.getTeacherList()) {
				// Teacher ids are compared with the sender ignoring case; the first match is
				// returned.
				if (tempTeacher.getTeacherID().equalsIgnoreCase(mMessage.getSender())) {
					// The name and designation, for example "T (Designation)", are saved only when
					// the teacher has a name, but the matched teacher is returned either way.
					if (tempTeacher.getName() != null && tempTeacher.getName().length() > 0) {
						mMessage.setSenderName(tempTeacher.getName() + " (" + tempTeacher.getDesignation(context) + ")");
						mMessage.setSenderType(SENDER_TYPE.TEACHER.getValue());
						DBUtil.updateMessage(mMessage);
					}
					return tempTeacher;
				}
			}
		}
		return null;

	}
}
