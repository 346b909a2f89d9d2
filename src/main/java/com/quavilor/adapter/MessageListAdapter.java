package com.quavilor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.quavilor.JuniorApplication;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.JuniorCommentsActivity;
import com.quavilor.activity.JuniorMessageStatusActivity;
import com.quavilor.activity.polls.JuniorPollDetailActivity;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.fragments.MessageFragment;
import com.quavilor.model.Message;
import com.quavilor.util.MessageUtil;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists messages of the local database (a feed, or the comments of a message) under sticky
 * headers that show each message's day; filter() narrows it to the messages containing a text.
 * Tapping a transport message's row opens the bus's live map (MessageFragment.GotoMapActivity); a feed row's
 * controls open the message's comments, the delivery status of a message the signed-in staff sent, and a poll's detail.
 */
public class MessageListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * While true, messages that arrived since the list was last seen are shown in bold.
     */
    public static boolean showUnReadMessage;

    /** The type of the placeholder message that MessageFragment puts where the home page cards show. */
    private static final int HOME_CARDS = 123456;

    private final Activity activity;
    private final LayoutInflater layoutInflater;
    private final List<Message> messages;
    private List<Message> shownMessages;
    private String filterText;
    private List<ParseObject> homePageCards;
    private boolean isComments;
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    public MessageListAdapter(Activity activity, Context context, LayoutInflater layoutInflater, List<Message> messages) {
        this(activity, context, layoutInflater, messages, null);
    }

    public MessageListAdapter(Activity activity, Context context, LayoutInflater layoutInflater, List<Message> messages,
                              List<ParseObject> homePageCards) {
        this.activity = activity;
        this.layoutInflater = layoutInflater;
        this.messages = messages;
        this.shownMessages = matching();
        this.homePageCards = homePageCards;
    }

    /**
     * true: the list shows the comments of one message, all under one header.
     */
    public void setAdapterType(boolean isComments) {
        this.isComments = isComments;
    }

    public void setHomePageCards(List<ParseObject> homePageCards) {
        this.homePageCards = homePageCards;
    }

    public void addMessage(Message message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    /**
     * Shows only the messages whose text or sender contains the given (lower-case) text; an empty
     * text shows all again.
     */
    public void filter(String text) {
        filterText = text;
        notifyDataSetChanged();
    }

    /**
     * MessageFragment adds its cards to the list after the list was built: the list shows a copy, taken when told.
     */
    @Override
    public void notifyDataSetChanged() {
        shownMessages = matching();
        super.notifyDataSetChanged();
    }

    /** A copy of the messages that the filter text lets through. */
    private List<Message> matching() {
        List<Message> matching = new ArrayList<Message>();
        if (messages != null)
            for (Message message : messages)
                if (filterText == null || filterText.length() == 0 || contains(message.getValue(), filterText)
                        || contains(message.getSenderName(), filterText))
                    matching.add(message);
        return matching;
    }

    private boolean contains(String value, String text) {
        return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
    }

    /**
     * The list runs no background work of its own, so there is nothing to stop.
     */
    public void closethread() {
    }

    @Override
    public int getCount() {
        return shownMessages.size();
    }

    @Override
    public Message getItem(int position) {
        return shownMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The home page cards' row (a message of type HOME_CARDS) is a view of its own kind. */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType() == HOME_CARDS ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            View cards = layoutInflater.inflate(R.layout.product_list_item, parent, false);
            cards.findViewById(R.id.viewAll).setVisibility(View.GONE);
            RecyclerView list = (RecyclerView) cards.findViewById(R.id.product_list);
            list.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
            list.setAdapter(new MarketplaceHomePageHorizontalAdapter(parent.getContext(), layoutInflater,
                    homePageCards == null ? new ArrayList<ParseObject>() : homePageCards));
            return cards;
        }
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.message_list_item, parent, false);
        final Message message = getItem(position);
        TextView sender = (TextView) convertView.findViewById(android.R.id.text1);
        TextView value = (TextView) convertView.findViewById(android.R.id.text2);
        senderName(message);
        sender.setText(message.getSenderName() == null ? "" : message.getSenderName());
        sender.setTypeface(null, showUnReadMessage && message.getNewMessageArrived() ? Typeface.BOLD : Typeface.NORMAL);
        value.setText(message.getValue() == null ? "" : message.getValue());
        boolean isTransport = message.getType() == MESSAGE_TYPE.TRANSPORT.getValue() && message.getMessageTripLogId() != null;
        convertView.setOnClickListener(isTransport ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFragment messageFragment = ((JuniorApplication) activity.getApplication()).messageFragment;
                if (messageFragment != null)
                    messageFragment.GotoMapActivity(message);
            }
        } : null);
        convertView.setClickable(isTransport);
        boolean isPoll = message.getType() == MESSAGE_TYPE.POLLS.getValue();
        boolean isMessage = !isComments && !isPoll && message.getMessageID() != null;
        String senderId = message.getSender();
        boolean sentByMe = JuniorBaseActivity.getApplicationUserType() == 2 && senderId != null
                && (senderId.equals("me") || senderId.equals(JuniorBaseActivity.juniorPreferences.getUserID()));
        control(convertView, R.id.message_comments, isMessage,
                new Intent(activity, JuniorCommentsActivity.class).putExtra("messageobject", message));
        control(convertView, R.id.message_status, isMessage && sentByMe,
                new Intent(activity, JuniorMessageStatusActivity.class).putExtra("messageId", message.getMessageID()));
        control(convertView, R.id.message_poll, !isComments && isPoll,
                new Intent(activity, JuniorPollDetailActivity.class).putExtra("objectId", message.getMessageID()));
        return convertView;
    }

    /**
     * Works out the name of a sender that the row doesn't carry (the app's own rows do), a parent's (with the kid) or
     * a teacher's, as the status screen does; MessageUtil keeps it on the message.
     */
    private void senderName(Message message) {
        if (message.getSender() == null || (message.getSenderName() != null && message.getSenderName().length() > 0))
            return;
        try {
            MessageUtil.updateSenderProfile(message, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the row's control when it applies; a tap opens its screen. */
    private void control(View row, int id, boolean shown, final Intent screen) {
        View control = row.findViewById(id);
        control.setVisibility(shown ? View.VISIBLE : View.GONE);
        control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(screen);
            }
        });
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView day = (TextView) convertView.findViewById(android.R.id.text1);
        Date date = getItem(position).getCreatedTime();
        day.setText(date == null ? "" : dayFormat.format(date));
        convertView.setVisibility(isComments ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        Date date = getItem(position).getCreatedTime();
        return isComments ? 0 : dayId(date);
    }

    /** The same id for every time of one calendar day (0 without a date): the sticky header's section. */
    static long dayId(Date date) {
        if (date == null)
            return 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
