/*
 * Shows one message thread (the opening message followed by its replies from the local database)
 * and lets the user post a reply, with an emoji popup that can replace the soft keyboard. On
 * create, if the network is up, a background task fetches the thread's messages from Parse, merges
 * them into the local database, logs the request and rebuilds the list. onResume registers the
 * screen as a new-message listener and reloads from the database; onPause unregisters it. A reply
 * goes through MessageSend, which chooses recipient fields by user type and message type, stores a
 * local copy marked SENDING, then saves to Parse in the background and sets the final status in
 * the callback.
 */
package com.quavilor.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.adapter.MessageListAdapter;
import com.quavilor.customview.TextViewGotham;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.quavilor.customview.emojiview.EmojiconGridView;
import com.quavilor.customview.emojiview.EmojiconsPopup;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quavilor.enums.MESSAGE_STATUS;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.listeners.NewMessageListener;
import com.quavilor.model.Message;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JuniorCommentsActivity extends JuniorBaseActivity implements View.OnClickListener, NewMessageListener {
	private TextViewGotham backButton, postMessage;
	private StickyListHeadersListView messagelistview;
	private MessageListAdapter messageListAdapter;
	private ImageButton smiley;
	private EmojiconsPopup popup;
	/**
	 * Root message of the thread, read from the "messageobject" intent extra with no null check,
	 * so onCreate needs that extra. It is replaced by a fresh database copy in MessageSend and
	 * onNewMessageReceived.
	 */
	private Message messageObj;
	/**
	 * Backing list handed to the adapter: index 0 is messageObj, the rest are the thread's
	 * replies, so reply count is size minus one.
	 */
	private List<Message> messages = null;
	private EmojiconEditText messageview;
	private PowerMenu dialogMenu;
	/**
	 * Copied from messageObj's message id in onCreate; if it is null, MessageSend tries to recover
	 * it from the database before sending.
	 */
	private String threadId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_message);
		final Intent intent = getIntent();
		smiley = (ImageButton) findViewById(R.id.btn_smiley);
		messageObj = ((Message)intent.getSerializableExtra("messageobject"));
		messages = new ArrayList<Message>(); 
		backButton = (TextViewGotham) findViewById(R.id.btn_back);	
		backButton.setOnClickListener(this);
		postMessage = (TextViewGotham) findViewById(R.id.postmessage);
		postMessage.setOnClickListener(this);
		messageview = (EmojiconEditText)findViewById(R.id.message_to);
		messagelistview = (StickyListHeadersListView)findViewById(R.id.message_list);
		threadId = messageObj.getMessageID();
		// Uses the edit field's window token, so it must run after messageview is looked up above.
		hidekeyboard();
		View rootView = findViewById(R.id.rootview);
		popup = new EmojiconsPopup(rootView, this);
		popup.setSizeForSoftKeyboard();
		popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
			
			@Override
			public void onEmojiconClicked(Emojicon emojicon) {
				if (messageview == null || emojicon == null) {	            
		            return;
		        }
		        // With no cursor (start below zero) the emoji is appended; otherwise it replaces
		        // the selected range. min/max handle a backwards selection, e.g. start 7 and end 3
		        // replaces characters 3 to 7.
		        int start = messageview.getSelectionStart();
		        int end = messageview.getSelectionEnd();
		        if (start < 0) {
		        	messageview.append(emojicon.getEmoji());
		        } else {
		        	messageview.getText().replace(Math.min(start, end),
		        			Math.max(start, end), emojicon.getEmoji(), 0,
		        			emojicon.getEmoji().length());
		        }				
			}
		});
		popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
			
			@Override
			public void onEmojiconBackspaceClicked(View v) {
				// Builds a DEL key event with action 0 (ACTION_DOWN) so the field deletes one
				// character as a hardware backspace would.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
						KeyEvent.KEYCODE_ENDCALL);
				messageview.dispatchKeyEvent(event);
				
			}
		});
			// If the emoji popup is dismissed, change emojiButton to smiley icon
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

	            @Override
	            public void onDismiss() {
	                changeEmojiKeyboardIcon(smiley, R.drawable.smiley);
	            }
	        });

	        // To toggle between text keyboard and emoji keyboard keyboard(Popup)
			popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

	            @Override
	            public void onKeyboardOpen(int keyBoardHeight) {

	            }

	            @Override
	            public void onKeyboardClose() {
	                // Closing the keyboard also closes the emoji popup, and that dismissal resets
	                // the icon through the dismiss listener above.
	                if (popup.isShowing())
	                	popup.dismiss();
	            }
	        });
			// getThreadMessaegs
			if(checkNetworkConnection())
				new GetThreadMessagesFromParse().execute();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Shared static listener list; removed again in onPause, so new-message callbacks reach
		// this screen only between resume and pause.
		JuniorBaseActivity.messageListeners.add(this);
		updateMessage();
	}
	public void updateMessage() {				
		GetMessages();
	}
	/**
	 * Returns false only on a ParseException; a SQLException while merging is printed and the task
	 * still reports true.
	 */
	private class GetThreadMessagesFromParse extends AsyncTask<Void, ParseObject, Boolean> {
		List<ParseObject> threadMessages;
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... userdata) {

			try {
				// Without a server message id nothing is fetched or logged; threadMessages stays
				// null and onPostExecute skips the rebuild.
				if (messageObj.getMessageID() != null && messageObj.getMessageID().length() > 0) {
						threadMessages = ParseUtil.getParseObjects("Messages", "ThreadID", messageObj.getMessageID());
					DBUtil.validateAndUpdateMessageInDb(getApplicationContext(), threadMessages, false, true, false);

					// Save the log in parse
					ParseObject parseObj = new ParseObject("MessageRequestLog");
					parseObj.put("lilTriangleUserId",JuniorBaseActivity.juniorPreferences.getUserID());
					parseObj.put("threadId",messageObj.getMessageID());
					// messageCount is logged only when the fetch returned a list.
					if(threadMessages!=null)
						parseObj.put("messageCount", threadMessages.size()	);
					try
					{
						// Reading the installation's appVersion is guarded; any exception stores
						// "Crash" instead.
						if(ParseInstallation.getCurrentInstallation().getString("appVersion")!=null  )
							parseObj.put("appVersion", ParseInstallation.getCurrentInstallation().getString("appVersion"));
					} catch (Exception e) {
						parseObj.put("appVersion", "Crash");
					}
					// saveEventually queues the log row so it is sent whenever Parse can reach the
					// server, without blocking this task.
					parseObj.saveEventually();
				}
			} catch (ParseException e) {				
				e.printStackTrace();
				return false;
			} catch (SQLException e) {				
				e.printStackTrace();
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean isShowring) {
			super.onPostExecute(isShowring);
			if(isShowring){
				if(!isKillApp){
					// Rebuilds only when the server has more messages than replies shown
					// (messages.size()-1 excludes the root). With 3 replies shown, a fetch of 3
					// skips the rebuild and a fetch of 4 triggers it.
					if(threadMessages!=null&&threadMessages.size()>messages.size()-1)
						try {
							messages.clear();	
							clearNewMessage();
							final List<Message> messageforThreadId = DBUtil.getMessageforThreadId(threadId);
							messages.add(messageObj);
							if(messageforThreadId != null && messageforThreadId.size() > 0) {
								messages.addAll(messageforThreadId);
							}
							if (messages != null && messages.size() > 0) {					  
								messageListAdapter = new MessageListAdapter(JuniorCommentsActivity.this, getApplicationContext(),getLayoutInflater(), messages);
								messageListAdapter.setAdapterType(true);
								messagelistview.setAdapter(messageListAdapter);							
								// Stored count excludes the root message.
								messageObj.setCount(messages.size()-1);
								DBUtil.updateMessage(messageObj);							
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}


				}}
		}
	}
	private void scrollMyListViewToBottom() {
		// Posting defers the selection until the list view handles the queued runnable, after the
		// adapter change; messageListAdapter must already be set by then.
		messagelistview.post(new Runnable() {
	        @Override
	        public void run() {
	        	messagelistview.setSelection(messageListAdapter.getCount() - 1);
	        }
	    });
	}
	/**
	 * Three cases: popup showing means dismiss; keyboard open means show the popup over it;
	 * otherwise focus the field, queue the popup and request the keyboard so the popup can appear
	 * with it.
	 */
	public void onSmileyClicked(View view) {		
		if (!popup.isShowing()) {			
			if (popup.isKeyBoardOpen()) {
				popup.showAtBottom();
				changeEmojiKeyboardIcon(smiley, R.drawable.ic_action_keyboard);
			} else {
				messageview.setFocusableInTouchMode(true);
				messageview.requestFocus();
				popup.showAtBottomPending();
				final InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(messageview, InputMethodManager.SHOW_IMPLICIT);
				changeEmojiKeyboardIcon(smiley, R.drawable.ic_action_keyboard);
			}
		} else {
			popup.dismiss();
		}
	}
	private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {

		iconToBeChanged.setBackgroundResource(drawableResourceId);

	}
	private void hidekeyboard() {
		//Hide the keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(messageview.getWindowToken(), 0);
		
	}
	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.postmessage) {
			if(!checkNetworkConnection()){
				Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			}else if(messageview.getText().toString().length()<=0){
				return;
			}
			else{
				// User type 1 skips the write-permission check; other users without permission get
				// a dialog instead of a send.
				if(!checkForWritePermission(2)&&getApplicationUserType()!=1){
					readAlertDialog("You don't have permission to send messages, please contact school admin team.");
					
			}
			else{
				// Reset to "Send" in MessageSend.onPostExecute whatever the outcome.
				postMessage.setText("Sending...");
				new MessageSend().execute(messageview.getText().toString());
			}}
		}
		
		
	}
			/**
			 * Result codes: 0 means the message could not be built or stored locally, 1 means the
			 * Parse save was started, 2 means the thread still has no server id.
			 */
			private class MessageSend extends AsyncTask<String, ParseObject, Integer> {
				/**
				 * Local copy of the reply; written in doInBackground and read later by the save
				 * callback and onPostExecute.
				 */
				private Message messDB;
				private int type;
				private ParseObject parseToSave;
				private SaveCallback saveCallback;

				protected void onPreExecute() {
					super.onPreExecute();
					}

				@Override
				protected Integer doInBackground(final String... message) {
					String msg =message[0].toString();
					// Getting the message
					try {						
						//If we dont have a thread ID pull it from the DB
						if(threadId == null) {
							final Message msgDb = DBUtil.getMessage(messageObj.getId().intValue());						
							//We still dont have a message ID to valid message again
							if(msgDb.getMessageID() == null) {
								//Dont save into parse in this case								
								return 2;
							} else {
								//Got the message pull the thread id
								threadId = msgDb.getMessageID();
								messageObj = msgDb;
							}							
						}
						// Build the message to send to parse
						final ParseObject parseObj = new ParseObject("Messages");
						parseObj.put("Message", msg);
						parseObj.put("SenderId", juniorPreferences.getUserID());
						type = messageObj.getType();
						// User type 1: the reply is scoped to the class if set, else the school,
						// else addressed to the original sender; FamilyID always comes from the
						// current kid, and KidID only for multi-kid accounts.
						if (getApplicationUserType() == 1) {
							if (messageObj.getClassID() != null && messageObj.getClassID().length() > 0) {
								parseObj.put("ClassID", messageObj.getClassID());
							} else if (messageObj.getSchoolId() != null && messageObj.getSchoolId().length() > 0) {
								parseObj.put("SchoolID", messageObj.getSchoolId());
							} else {
								parseObj.put("Receiver", messageObj.getSender());
							}
							parseObj.put("FamilyID", getSuperKid().getFamilyId());
							if(isMultiKid())
								if( messageObj.getKidID() != null && messageObj.getKidID().length() > 0) {
									parseObj.put("KidID", messageObj.getKidID());
								}
						} else {
							// For other users, recipient fields are set only on QUERY messages;
							// other types carry just the sender, role, type and thread id.
							if (type == MESSAGE_TYPE.QUERY.getValue()) {
								// Receiver "T" sends the reply to the school, using the teacher's
								// school id and falling back to the school branch id.
								if (messageObj.getReceiver() != null && messageObj.getReceiver().equalsIgnoreCase("T")) {
									if (getSuperTeacher().getSchoolID() != null) {
										parseObj.put("SchoolID", getSuperTeacher().getSchoolID());
									} else {
										parseObj.put("SchoolID", getSuperSchool().getBranchId());
									}
									parseObj.put("Receiver", "T");

								} else if (messageObj.getReceiver() != null) {
									// If this user wrote the original (sender "me" or own user
									// id), the reply goes to the original receiver; otherwise it
									// goes back to the original sender, with their family id.
									if (messageObj.getSender().equalsIgnoreCase("me") || messageObj.getSender().equals(juniorPreferences.getUserID())) {
										parseObj.put("Receiver", messageObj.getReceiver());
									} else {
										parseObj.put("Receiver", messageObj.getSender());
										if (messageObj.getFamilyID() != null && messageObj.getFamilyID().length() > 0) {
											parseObj.put("FamilyID", messageObj.getFamilyID());
										}
									}
								} else {
									// No receiver: each scope id that is non-empty on the root is
									// copied.
									if (messageObj.getFamilyID() != null && messageObj.getFamilyID().length() > 0) {
										parseObj.put("FamilyID", messageObj.getFamilyID());
									}
									if (messageObj.getClassID() != null && messageObj.getClassID().length() > 0) {
										parseObj.put("ClassID", messageObj.getClassID());
									}
									if( messageObj.getKidID() != null && messageObj.getKidID().length() > 0) {
										parseObj.put("KidID", messageObj.getKidID());
									}
									if( messageObj.getSchoolId() != null && messageObj.getSchoolId().length() > 0) {
										parseObj.put("SchoolID", messageObj.getSchoolId());
									}
								}
							}
							// SenderRole is added for every user other than type 1.
							parseObj.put("SenderRole", getSuperTeacher().getRole());
						}
						parseObj.put("Type", type);						
						parseObj.put("ThreadID", threadId);

						// Failures reading these defaults are printed and ignored, so the message
						// is still built and sent.
						try {							
							parseObj.put("defaultSchoolId",getSuperSchool().getBranchId());
							parseObj.put("clintType", 2);
						}catch (Exception e) {							
							e.printStackTrace();
						}
						
						// Callback for saving the message to parse cloud
						parseToSave = parseObj;
						// Runs when the background save finishes. On success the local row is
						// marked SENT and given the server objectId and a sound plays; a save
						// error, or an exception while updating the row, marks it FAILED.
						saveCallback = new SaveCallback() {
							@Override
							public void done(ParseException e) {
								if(e==null){
									try {
										// messDB is assigned below, before saveInBackground is
										// called, so it is set by the time this callback runs.
										if (messDB != null && messDB.getId() != null) {
											//Update only in case of SUCCESS
											messDB.setMessageStatus(MESSAGE_STATUS.SENT.getValue());
											messDB.setMessageID(parseObj.getObjectId());
											DBUtil.updateMessage(messDB);
											playSound();
										} 
									} catch (Exception e2) {
										messageFailed();											
									}
								}
								else 
									messageFailed();								
							}
						};
						} 
					 catch (Exception e1) {
						// Any failure while building the Parse object returns 0 before a local row
						// exists, so nothing is stored or sent.
						return 0;						 
						}

						try {
							// Add the entry locally and show in the UI messageObj
							messDB = new Message();
							final Date nowTime = new Date();
							messDB.setCreatedTime(nowTime);
							messDB.setType(type);
							messDB.setThreadID(threadId);
							messDB.setSender(juniorPreferences.getUserID());
							messDB.setSenderName("me");
							messDB.setValue(msg);
							messDB.setUpdateTime(nowTime);
							messDB.setMessageStatus(MESSAGE_STATUS.SENDING.getValue());
							// After storing the row the thread count is bumped: -1 becomes 1,
							// otherwise it adds one, e.g. 4 becomes 5.
							DBUtil.createMessageIfnotExist(messDB);
							//update count on message 
							if(messageObj.getCount()==-1)
								messageObj.setCount(1);
							else
								messageObj.setCount(messageObj.getCount()+1);
							if(isMultiKid() && messageObj.getKidID() != null && messageObj.getKidID().length() > 0)
								messDB.setKidID(messageObj.getKidID());
							
							messageObj.setUpdateTime(nowTime);
							DBUtil.updateMessage(messageObj);
						} catch (SQLException e1) {
							// If the row never got an id, the reply is dropped and 0 returned
							// without sending; if it did get an id, the send goes ahead.
							if (messDB.getId() == null) {
								messDB = null;
								return 0;
							}
				
						}
					
				// Reached only when building and local storage succeeded, so parseToSave and
				// saveCallback are set.
				parseToSave.saveInBackground(saveCallback);
				return 1;
					}
		
				/**
				 * Status is set in memory in every case but written to the database only when the
				 * row has an id.
				 */
				private void messageFailed() {
					if(messDB!=null){
						messDB.setMessageStatus(MESSAGE_STATUS.FAILED.getValue());
						if(messDB.getId() != null) {
							try {
								DBUtil.updateMessage(messDB);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}
				}

				@Override
				protected void onPostExecute(Integer success) {
					super.onPostExecute(success);
					
					// Result 1 shows no toast; for every result the button, text field and
					// keyboard are reset below.
					if(success==0) {
						Toast.makeText(getApplicationContext(), "Message sent failure please try after some time", Toast.LENGTH_SHORT).show();
					} else if(success.intValue() == 2) {
						Toast.makeText(getApplicationContext(), "Previous message not sent, Please send a new query", Toast.LENGTH_LONG).show();
					}
					postMessage.setText("Send");
					messageview.setText("");
					hidekeyboard();
					if(messDB!=null)
						try {
							// The local copy is appended with its current status; exceptions from
							// the adapter are printed only.
							messageListAdapter.addMessage(messDB);
						} catch (Exception e) {							
							e.printStackTrace();
						}
					
					scrollMyListViewToBottom();
				}
			
			}
		
		/**
		 * The player releases itself on completion. Any exception, including a null player from
		 * create, is caught and only printed.
		 */
		public void playSound(){
			try{
			MediaPlayer mp = MediaPlayer.create(this,R.raw.sound_out);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
			}catch(Exception e){e.printStackTrace();}
		}	
		/**
		 * Rebuilds the list from the database with the root first, sets a new adapter, scrolls to
		 * the end and stores the reply count; e.g. 5 stored replies give a list of 6 and a count
		 * of 5.
		 */
		private void GetMessages() {
			try {
				messages.clear();	
				clearNewMessage();
				final List<Message> messageforThreadId = DBUtil.getMessageforThreadId(threadId);
				messages.add(messageObj);
				if(messageforThreadId != null && messageforThreadId.size() > 0) {
					messages.addAll(messageforThreadId);
				}
				if (messages != null && messages.size() > 0) {					  
					messageListAdapter = new MessageListAdapter(JuniorCommentsActivity.this, getApplicationContext(),getLayoutInflater(), messages);
					messageListAdapter.setAdapterType(true);
					messagelistview.setAdapter(messageListAdapter);
					scrollMyListViewToBottom();
					messageObj.setCount(messages.size()-1);
					DBUtil.updateMessage(messageObj);							
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Clears the new-comment flag and saves it, only for a root that has a server id and the
		 * flag set.
		 */
		private void clearNewMessage() {
			try {
				if(messageObj.getMessageID() != null && messageObj.isNewMessageCommentArrived()) {
					messageObj.setNewMessageCommentArrived(false);
					DBUtil.createOrUpdateMessage(messageObj);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onBackPressed() {
			finish();	
		}
		/**
		 * Reloads the root by local id and refreshes only when the database shows a new comment; a
		 * root with no local id is skipped.
		 */
		@Override
		public void onNewMessageReceived() {
			try {
				if(messageObj.getId() == null)
					return;
				Message messageDB = DBUtil.getMessage(messageObj.getId().intValue());
				if(messageDB.getMessageID() != null && messageDB.isNewMessageCommentArrived()) {
					messageObj = messageDB;
					GetNewMessages();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}		
		}
		/**
		 * Same rebuild as GetMessages, but it keeps the current adapter and notifies it instead of
		 * replacing it, so the adapter must already exist; the reply count is not updated here.
		 */
		private void GetNewMessages() {
			try {
				messages.clear();	
				clearNewMessage();
				final List<Message> messageforThreadId = DBUtil.getMessageforThreadId(threadId);
				messages.add(messageObj);
				if(messageforThreadId != null && messageforThreadId.size() > 0) {
					messages.addAll(messageforThreadId);
				}
				messageListAdapter.notifyDataSetChanged();
				scrollMyListViewToBottom();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPause() {
			super.onPause();
			// Pairs with the add in onResume.
			JuniorBaseActivity.messageListeners.remove(this);
		}

		public void readAlertDialog(String message) {
			// Dialog width is 70% of the width from JuniorBaseActivity.getWidth(), e.g. 1080 gives
			// 756; a new menu is built on every call.
			int width = (int) (JuniorBaseActivity.getWidth()*0.7);
			dialogMenu =  new PowerMenu.Builder(this)
					.setFooterView(R.layout.layout_dialog_footer)
					.setAnimation(MenuAnimation.SHOW_UP_CENTER)
					.setMenuRadius(10f)
					.setMenuShadow(10f)
					.setWidth(width)
					.setSelectedEffect(false)
					.build();

			if (dialogMenu.isShowing()) {
				dialogMenu.dismiss();
				return;
			}

			View rootView = findViewById(R.id.rootview);
			View footerView = dialogMenu.getFooterView();
			View divider_line = footerView.findViewById(R.id.divider_line);
			TextView okButton = (TextView) footerView.findViewById(R.id.textView_yes);
			TextView cancelButton = (TextView) footerView.findViewById(R.id.textView_no);
			TextView messageView = (TextView) footerView.findViewById(R.id.dialog_message);
			// Divider and cancel are hidden so the footer shows only the message and an OK button.
			divider_line.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			messageView.setText(message);
			okButton.setText("OK");
			dialogMenu.showAtCenter(rootView);
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogMenu.dismiss();
				}
			});
		}
	
	}
