package com.quavilor.activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.lifecycle.LifecycleOwner;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.customview.ProfileIcon;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.emojiview.EmojiconEditText;
import com.quavilor.customview.powermenu.IconMenuAdapter;
import com.quavilor.customview.powermenu.IconPowerMenuItem;
import com.quavilor.customview.wheel.adapter.ArrayWheelAdapter;
import com.quavilor.enums.MESSAGE_STATUS;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.enums.SENDER_TYPE;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Kid;
import com.quavilor.model.Message;
import com.quavilor.model.School;
import com.quavilor.util.DBUtil;
import com.quavilor.zoom.InitAuthSDKCallback;
import com.quavilor.zoom.UserLoginCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import us.zoom.sdk.PreMeetingServiceListener;

public class JuniorComposeMessageActivity extends JuniorBaseActivity implements View.OnClickListener, InitAuthSDKCallback, UserLoginCallback.ZoomDemoAuthenticationListener, PreMeetingServiceListener {
	private DateFormat dateFormat;
	private DateFormat timeFormat;

	private EditText choiceOneEt;
	private EditText choiceTwoEt;
	private EditText choiceThreeEt;
	private EditText choiceFourEt;
	private String filePath;
	private File selectedFile;
	private boolean isAttachment;
	private ProfileIcon profileIcon;
	private int messagetype;
	private String[] reminderTimeList;
	private int remindIndex = 0;
	private int diaryIndex = 0;
	private int diaryValueIndex = 1;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;

	private EmojiconEditText message;
	private TextViewGotham remindAt;
	private boolean isVideoAttached = false;
	private TextViewGotham message_time;
	private String imagesAlbumId;
	private String videoAlbumId;
	ArrayWheelAdapter<String> diaryAdapter;
	ArrayWheelAdapter<String> diaryValueAdapter;
	private PowerMenu dialogMenu;
	ArrayWheelAdapter<String> diaryCustomAdapter;
	ArrayWheelAdapter<String> diaryCustomValueAdapter;
	private Map<String, String> senderInfo = null;
	private List<ParseObject> pollOptionsList = new ArrayList<ParseObject>();
	private Date pollEndDateTime;
	private ParseObject pollParseObject = new ParseObject("Poll");
	private TextViewGotham postMessage;
	private TextViewGotham headernametype;
	public List<Message> messageList = new ArrayList<Message>();
	private int eventType = 1;
	private int eventIndex = 0;
	private TextViewGotham reminderTypeTv;
	private Date reminderDateTime;
	private List<String> alertTypes = new ArrayList<String>();
	private String localVideoPath;

	private void createMessageObjects(Map<String, String> senderInfo) {
		if (messageList == null) {
			messageList = new ArrayList<Message>();
		}
		int objectType = messagetype;
		try {
			Message message=new Message();
			Date now = new Date();
			message.setCreatedTime(now);
			message.setSender(juniorPreferences.getUserID());
			message.setSenderName("me");
			message.setMessageStatus(MESSAGE_STATUS.SENDING.getValue());
			message.setMessageUUID(UUID.randomUUID().toString());
			message.setSenderType(SENDER_TYPE.TEACHER.getValue());

			if (senderInfo.containsKey("groupSchoolId")) {
				message.setGroupSchoolId(senderInfo.get("groupSchoolId"));
			}
			if (senderInfo.containsKey("SchoolID")) {
				if (senderInfo.get("SchoolID") != null) {
					message.setSchoolId(senderInfo.get("SchoolID"));
				} else {
					message.setSchoolId(senderInfo.get("groupSchoolId"));
				}
			}
			if (senderInfo.containsKey("ClassID")) {
				message.setClassID((senderInfo.get("ClassID")));
			}
			if (senderInfo.containsKey("groupId")) {
				String groupId = senderInfo.get("groupId");
				message.setGroupId(groupId);
			}
			if (senderInfo.containsKey("Receiver")) {
				message.setReceiver((senderInfo.get("Receiver")));
				message.setReceiverName(senderInfo.get("name"));
				if (objectType == MESSAGE_TYPE.MESSAGE.getValue()) {
					objectType = MESSAGE_TYPE.QUERY.getValue();
				}
			}
			if (senderInfo.containsKey("FamilyID")) {
				message.setFamilyID(senderInfo.get("FamilyID"));
				if (objectType == MESSAGE_TYPE.MESSAGE.getValue()) {
					objectType = MESSAGE_TYPE.QUERY.getValue();
				}
			}
			if (senderInfo.containsKey("KidID")) {
				message.setKidID(senderInfo.get("KidID"));
			}
			if (objectType == MESSAGE_TYPE.REMINDER.getValue()) {
				message.setReminderTime(reminderDateTime);
				message.setReminderId("" + eventType);
			}
			
			
			message.setType(objectType);
			message.setValue(this.message.getText().toString());
			message.setCreatedTime(now);
			message.setUpdateTime(now);
			
			message.setAlbumId((imagesAlbumId));
			try {
				if ((JuniorBaseActivity.getSuperSchool().getBranchId()) != null) {
					message.setDefaultSchoolId(JuniorBaseActivity
							.getSuperSchool().getBranchId());
				} else if (juniorPreferences.getSchoolID() != null) {
					message.setDefaultSchoolId(juniorPreferences
							.getSchoolID());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (JuniorComposeMessageActivity.this.isAttachment) {
				message.setAttachment(true);
				message.setAttachmentName(this.selectedFile.getName());
				message.setAttachmentPath(filePath);
			}
			if (JuniorComposeMessageActivity.this.isVideoAttached) {
				message.setParseMessageVideoAlbumId(videoAlbumId);
				message.setAttachmentPath(localVideoPath);
			}
			// adding the alertType key - trackingId
			if (objectType == MESSAGE_TYPE.ALERT.getValue()) {
				StringBuilder builder = new StringBuilder();
				for (String type : alertTypes) {
					builder.append(type);
				}
				message.setTrackingId(builder.toString());
			}
			DBUtil.createMessageIfnotExist(message);
			JuniorComposeMessageActivity.this.messageList.add(message);
			new SaveMessageInBackground(message, reminderDateTime,
					this.selectedFile, remindIndex).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (SQLException e) {
			e.printStackTrace();
			
		}
	}

	public void playSound() {
		try {
			MediaPlayer mp = MediaPlayer
					.create(JuniorComposeMessageActivity.this, R.raw.sound_out);
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public void reminderTypeUI() {
		int index = eventIndex;
		if(index == 0) {
			// event
			eventType = 1;
			profileIcon.setProfileName("EVENT");
			headernametype.setText("EVENT");
			reminderTypeTv.setText("Type: Event");
			if(remindIndex == 6) {
				remindIndex = 0;
				this.remindAt.setText(reminderTimeList[0]);
			}
			if(reminderDateTime != null) {
				reminderDateTime = getDate(year, month, day, hour,
						minute, 1);
                message_time.setText(dateFormat.format(reminderDateTime) + " , " +timeFormat.format(reminderDateTime));
			}
			
		} else if(index == 1) {
			// holiday
			eventType = 2;
			profileIcon.setProfileName("HOLIDAY");
			headernametype.setText("HOLIDAY");
			reminderTypeTv.setText("Type: Holiday");
			if(remindIndex == 0) {
				remindIndex = 6;
				this.remindAt.setText(reminderTimeList[6]);
			}
			if(reminderDateTime != null) {
				reminderDateTime = getDate(year, month, day,9,00,1);
                message_time.setText(dateFormat.format(reminderDateTime));
			}
		} else if(index == 2) {
			// online meeting
			eventType = 3;
			profileIcon.setProfileName("ONLINE MEETING");
			headernametype.setText("ONLINE MEETING");
			reminderTypeTv.setText("Type: Online Meeting");
			if(remindIndex == 6) {
				remindIndex = 0;
				this.remindAt.setText(reminderTimeList[0]);
			}
			if(reminderDateTime != null) {
				reminderDateTime = getDate(year, month, day, hour,
						minute, 1);
                message_time.setText(dateFormat.format(reminderDateTime) + " , "+timeFormat.format(reminderDateTime));
			}
		}
	}
	
	private void displayDiaryMessage() {
        if(juniorPreferences.getfeatureCustomDiary() == 1) {
            String diaryMessage = diaryCustomAdapter.getItemText(diaryIndex).toString() + ": " + diaryCustomValueAdapter.getItemText(diaryValueIndex).toString();
            message_time.setText(diaryMessage);
            message_time.setTextColor(getResources().getColor(R.color.diary_orange));
        } else {
            String diaryMessage = diaryAdapter.getItemText(diaryIndex).toString() + ": " + diaryValueAdapter.getItemText(diaryValueIndex).toString();
            message_time.setText(diaryMessage);
            message_time.setTextColor(getResources().getColor(R.color.diary_orange));
        }
	}

	public void checkPermission(final int item) {
		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
				this,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE },
				new PermissionsResultAction() {
					@Override
					public void onGranted() {
						if (item == 1) {
							Intent videoIntent = getVideo();
							startActivityForResult(videoIntent, 4);
						} else if (item == 2) {
							gotoAlbumList();

						} else if (item == 3) {
							openDocuments();

						}
					}

					@Override
					public void onDenied(String permission) {
						showPermissionDeniedPopUp(permission);
					}
				});
	}

	public void openGallery() {
		Intent intent = new Intent();
		intent.setType("images/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Pick a picture"),
				7);
	}

	public int getHeaderColor() {
		if (messagetype == MESSAGE_TYPE.ALERT.getValue()) {
			return 0xffe8534f;
		} else if (messagetype == MESSAGE_TYPE.ASSIGNMENT.getValue()) {
			return 0xff81ac4d;
		} else if (messagetype == MESSAGE_TYPE.NOTICE.getValue()) {
			return 0xffdd6623;
		} else if (messagetype == MESSAGE_TYPE.MESSAGE.getValue()) {
			return 0xffffffff;
		} else if (messagetype == MESSAGE_TYPE.DIARY.getValue()) {
			return 0xffd09f33;
		} else if (messagetype == MESSAGE_TYPE.REMINDER.getValue()) {
			return 0xff48b0c0;
		} else if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
			return 0xff3a78e9;
		}

		return 0xffffffff;
	}

	public int getStatusColor() {
		if (messagetype == MESSAGE_TYPE.ALERT.getValue()) {
			return 0xCCe8534f;
		} else if (messagetype == MESSAGE_TYPE.ASSIGNMENT.getValue()) {
			return 0xCC81ac4d;
		} else if (messagetype == MESSAGE_TYPE.NOTICE.getValue()) {
			return 0xCCdd6623;
		} else if (messagetype == MESSAGE_TYPE.MESSAGE.getValue()) {
			return 0xCCcccccc;
		} else if (messagetype == MESSAGE_TYPE.DIARY.getValue()) {
			return 0xCCd09f33;
		} else if (messagetype == MESSAGE_TYPE.REMINDER.getValue()) {
			return 0xCC48b0c0;
		} else if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
			return 0xff356ed6;
		}

		return 0xCCffffff;
	}

	public void gotoAlbumList() {
		Intent i = new Intent(JuniorComposeMessageActivity.this,
				JuniorAlbumTagActivity.class);
		i.putExtra("messageType", messagetype);
		startActivityForResult(i, 7);
	}

	public static CustomPowerMenu getIconPowerMenu(Context context,
			LifecycleOwner owner, OnMenuItemClickListener listener) {

		School currentSchool = getSuperSchool();
		if(currentSchool != null && currentSchool.getParseVideoEnabled() != 1) {
			return new CustomPowerMenu.Builder<>(context, new IconMenuAdapter())
					.addItem(new IconPowerMenuItem(context.getResources().getDrawable(
							R.drawable.gallery), 2, "Photos"))
					.addItem(new IconPowerMenuItem(context.getResources().getDrawable(
							R.drawable.at), 3, "Document")).setLifecycleOwner(
							owner).setOnMenuItemClickListener(listener)
					.setAnimation(MenuAnimation.FADE).setMenuRadius(10f)
					.setMenuShadow(10f).build();
		} else {
			return new CustomPowerMenu.Builder<>(context, new IconMenuAdapter())
					.addItem(new IconPowerMenuItem(context.getResources().getDrawable(
							R.drawable.vi), 1, "Video"))
					.addItem(new IconPowerMenuItem(context.getResources().getDrawable(
							R.drawable.gallery), 2, "Photos"))
					.addItem(new IconPowerMenuItem(context.getResources().getDrawable(
							R.drawable.at), 3, "Document")).setLifecycleOwner(
							owner).setOnMenuItemClickListener(listener)
					.setAnimation(MenuAnimation.FADE).setMenuRadius(10f)
					.setMenuShadow(10f).build();
		}

	}

	public List<Kid> getKidsForClass(String classID) {
		try {
			Classroom classroom=DBUtil.getClassroomForGivenClassroomId(classID);
			List<Kid> kids;
			if(classroom != null && classroom.getClassroomType() == 2 && juniorPreferences.getfeatureCustomDiary() == 2) {
				kids = DBUtil.getDaycareKids(classroom.getClassroomId(),JuniorBaseActivity.getSuperSchool().getBranchId());
			} else {
				kids = DBUtil.getAllKidsInOrderForGivenClassId(classID);
			}
			if (kids != null && kids.size() > 0) {
				return kids;
			}

		} catch (SQLException e) {
			e.printStackTrace();

		}
		return null;
	}

	public List<String> getKidsFroGroupId(String GroupId) {
		try {
			Group group=DBUtil.getGroupForGivenGroupId(GroupId);
			if (group != null) {
				try {
					List<GroupMap> groupMaps = group.getGroupMaps();
					List<String> mapList = new ArrayList<String>();
					for (GroupMap map : groupMaps) {
						if (map.getType().equals(Constants.KID)) {
							mapList.add(map.getUserId());
						}
					}
					return mapList;
				} catch (Exception e) {
					return null;
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public void savePollIntoParse() {
		try {
			pollOptionsList = new ArrayList<ParseObject>();
			if(choiceOneEt.getText().length() > 0) {
				ParseObject pollOption = new ParseObject("PollOptions");
				pollOption.put("option", choiceOneEt.getText().toString());
				pollOption.put("order", 1);
				pollOptionsList.add(pollOption);
				
				if(choiceTwoEt.getText().length() > 0) {
					ParseObject pollOption2 = new ParseObject("PollOptions");
					pollOption2.put("option", choiceTwoEt.getText().toString());
					pollOption2.put("order", 2);
					pollOptionsList.add(pollOption2);
					
					if(choiceThreeEt.getText().length() > 0) {
						ParseObject pollOption3 = new ParseObject("PollOptions");
						pollOption3.put("option", choiceThreeEt.getText().toString());
						pollOption3.put("order", 3);
						pollOptionsList.add(pollOption3);
						
						if(choiceFourEt.getText().length() > 0) {
							ParseObject pollOption4 = new ParseObject("PollOptions");
							pollOption4.put("option", choiceFourEt.getText().toString());
							pollOption4.put("order", 4);
							pollOptionsList.add(pollOption4);
						}
					}
				}
			}
			
			if(pollOptionsList.size() > 0) {
				pollParseObject.put("question", message.getText().toString());
				pollParseObject.put("createdBy", juniorPreferences.getUserID());
				pollParseObject.put("schoolId", juniorPreferences.getSchoolID());
				pollParseObject.put("audienceType", Integer.parseInt(senderInfo.get("recipientType")));
				if(senderInfo.get("recipientId") == null) {
					pollParseObject.put("audienceId", juniorPreferences.getSchoolID());
				} else {
					pollParseObject.put("audienceId", senderInfo.get("recipientId"));
				}
				pollParseObject.put("pollEndsAt", pollEndDateTime);
				pollParseObject.saveInBackground(new SaveCallback() {
					
					@Override
					public void done(ParseException e) {
						if(e==null) {
							DBUtil.createPollFromParse(pollParseObject);
							createPollOptionsInParse();
						} else {
							readAlertDialog(getString(R.string.poll_saving_error),1);

						}
					}
				});
			}
			
			
		}  catch (Exception e){
			e.printStackTrace();
			readAlertDialog(getString(R.string.poll_saving_error),1);
		}

	}
	
	public void createPollOptionsInParse() {
		try {
			for(int i=0; i<pollOptionsList.size(); i++) {
				pollOptionsList.get(i).put("pollId", pollParseObject.getObjectId());
			}
			
			ParseObject.saveAllInBackground(pollOptionsList, new SaveCallback() {
				
				@Override
				public void done(ParseException e) {
					if(e==null) {
						for(ParseObject parseObj: pollOptionsList) {
							//add each PollOption into SQLite DB
							DBUtil.createPollOptionsFromParse(parseObj);
						}
						
						gotoPoolsListActivity();
						
					} else {
						readAlertDialog(getString(R.string.poll_saving_error),2);
					}
				}
			});
		} catch (Exception e){
			e.printStackTrace();
			readAlertDialog(getString(R.string.poll_saving_error),2);
		}
	}
	
	
	
	public void readAlertDialog(String message , int stage) {
        int maxWidth = (int) (getWidth() * 0.7);

        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(maxWidth)
                .setSelectedEffect(false)
                .build();

        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            // show the PowerMenu
            View rootView = findViewById(R.id.rootview);
            View footerView = dialogMenu.getFooterView();
            View verticalDivider = footerView.findViewById(R.id.divider_line);
            TextView yes = footerView.findViewById(R.id.textView_yes);
            TextView no = footerView.findViewById(R.id.textView_no);
            TextView dialogMessage = footerView.findViewById(R.id.dialog_message);
            dialogMessage.setText(message);
            yes.setText("RETRY");
            no.setText("CANCEL");
            if(stage == 3) {
                yes.setText("YES");
                no.setText("NO");
            }
            if(stage == 4) {
                yes.setVisibility(View.GONE);
                verticalDivider.setVisibility(View.GONE);
                no.setText("OK");
            }
            dialogMenu.showAtCenter(rootView);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                    if(stage == 1) {
                        savePollIntoParse();
                    } else if (stage == 2){
                        createPollOptionsInParse();
                    } else if(stage == 3) {
                        finish();
                    }
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                    if(stage != 3) {
                        postMessage.setText("POST");
                    }
                }
            });
        }
    }
}
