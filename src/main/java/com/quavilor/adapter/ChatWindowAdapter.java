/*
 * getView draws each message into a two-line system row: sender name and time on top, and below it
 * the text built by text(), which picks what to show and appends the sending state. isMine decides
 * the name "Me" and, when setAdapterType has turned chat mode on, the right alignment. getHeaderId
 * and getHeaderView let the sticky-header list group consecutive messages under one day label.
 * addMessage and updateMessage change the shared list and then refresh the view.
 */
package com.quavilor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.enums.MESSAGE_STATUS;
import com.quavilor.model.Message;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows the messages of one chat thread under sticky headers with each message's day: sender and
 * time, then the text (or the attachment), with the upload progress while it is sending. The list
 * is the caller's own, so changes the caller makes to it show after notifyDataSetChanged().
 */
public class ChatWindowAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final LayoutInflater layoutInflater;
    private final List<Message> messages;
    /**
     * False until setAdapterType is called, so by default every row is aligned to the start.
     */
    private boolean isChat;
    /**
     * One formatter for the header day and one for the row time; both use the device's default
     * locale.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

    public ChatWindowAdapter(Activity activity, Context context, LayoutInflater layoutInflater, List<Message> messages) {
        this.layoutInflater = layoutInflater;
        this.messages = messages;
    }

    /**
     * true: a conversation, the user's own messages on the right and the others' on the left.
     */
    public void setAdapterType(boolean isChat) {
        this.isChat = isChat;
    }

    public void addMessage(Message message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    public List<Message> getList() {
        return messages;
    }

    /**
     * Puts the message in place of the one at the index (e.g. its new status or upload progress).
     */
    public void updateMessage(Message message, int index) {
        // An index outside the list is ignored, with no error and no refresh.
        if (index >= 0 && index < messages.size()) {
            messages.set(index, message);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than throwing.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list passes one.
        if (convertView == null)
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        Message message = getItem(position);
        TextView sender = (TextView) convertView.findViewById(android.R.id.text1);
        TextView value = (TextView) convertView.findViewById(android.R.id.text2);
        boolean isMine = isMine(message);
        // Another sender with no name shows an empty name rather than "null".
        String name = isMine ? "Me" : message.getSenderName() == null ? "" : message.getSenderName();
        // Falls back to the update time when the created time is missing; with neither, only the
        // name is shown.
        Date time = message.getCreatedTime() != null ? message.getCreatedTime() : message.getUpdateTime();
        sender.setText(time == null ? name : name + "  " + timeFormat.format(time));
        value.setText(text(message));
        // Outside chat mode even the user's own messages stay at the start.
        int gravity = isChat && isMine ? Gravity.END : Gravity.START;
        sender.setGravity(gravity);
        value.setGravity(gravity);
        return convertView;
    }

    private boolean isMine(Message message) {
        String sender = message.getSender();
        // A sender starting with "me" counts as the user's own, and so does one equal to the
        // stored user ID; the null check skips the ID test when the preferences are null.
        return sender != null && (sender.startsWith("me") || (JuniorBaseActivity.juniorPreferences != null
                && sender.equals(JuniorBaseActivity.juniorPreferences.getUserID())));
    }

    private String text(Message message) {
        String text;
        // The first match wins: non-empty text, then an attachment name, then a video album id,
        // then a photo album id. For example, a message with both text and an attachment shows
        // only the text.
        if (message.getValue() != null && message.getValue().length() > 0)
            text = message.getValue();
        else if (message.isAttachment() && message.getAttachmentName() != null)
            text = message.getAttachmentName();
        else if (message.getParseMessageVideoAlbumId() != null)
            text = "Video";
        else if (message.getAlbumId() != null)
            text = "Photos";
        else
            text = "";
        // At progress 40 the text gains "Sending... 40%" on a new line, and at 0 only "Sending..."
        // is added; failed messages get "Not sent", and other statuses add nothing.
        if (message.getMessageStatus() == MESSAGE_STATUS.SENDING.getValue())
            text += message.progressInteger > 0 ? "\nSending... " + message.progressInteger + "%" : "\nSending...";
        else if (message.getMessageStatus() == MESSAGE_STATUS.FAILED.getValue())
            text += "\nNot sent";
        return text;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView day = (TextView) convertView.findViewById(android.R.id.text1);
        // Uses only the created time, so a message without one gets a blank header.
        Date date = getItem(position).getCreatedTime();
        day.setText(date == null ? "" : dayFormat.format(date));
        day.setGravity(Gravity.CENTER);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The sticky-header list draws one header for each run of consecutive positions with an
        // equal id.
        return MessageListAdapter.dayId(getItem(position).getCreatedTime());
    }
}
