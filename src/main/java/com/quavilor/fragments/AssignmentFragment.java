/*
 * Lists assignment-type messages in a list with sticky headers, fetched in the background in pages
 * whose limit grows by 50 each time the footer button is pressed. updateMessage starts a
 * GetMessages task from onResume or a footer press. The task queries DBUtil for
 * MESSAGE_TYPE.ASSIGNMENT with messageCount as the limit, then binds a new MessageListAdapter on
 * the main thread. When the task binds loaded rows, it restores the first visible row recorded by
 * the scroll listener. The fragment puts itself in a field of the application object while its
 * view exists, and a long press copies a row's text.
 */
package com.quavilor.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quavilor.JuniorApplication;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.MessageListAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.model.Message;
import com.quavilor.util.DBUtil;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class AssignmentFragment extends Fragment {
    private StickyListHeadersListView messageListView;
    private MessageListAdapter messageListAdapter;
    /**
     * Must stay in step with the bound adapter, since long-press positions index into it. It holds
     * one placeholder row when the query found nothing.
     */
    private List<Message> messages = null;
    private JuniorApplication juniorApplication;
    private Button footer;
    /**
     * Query limit. It is 50 after onCreateView and 50 more per footer press: 50, then 100, then
     * 150.
     */
    private long messageCount;
    /**
     * Row to scroll back to after a reload. -1 means there is nothing to restore.
     */
    private int selectedIndex = -1;
    /**
     * While false, scrolling does not update selectedIndex. onResume clears it and a non-empty
     * bind sets it again after the saved row has been restored.
     */
    private Boolean startIndex = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.assignment_fragment, container, false);
        messageListView = (StickyListHeadersListView) view.findViewById(R.id.assignment_list);
        juniorApplication = (JuniorApplication)getActivity().getApplicationContext();
        // Cleared in onDestroyView only if it still points at this instance.
        juniorApplication.assignmentFragment = this;
        this.selectedIndex = -1;
        this.messageCount = 50;

        LayoutInflater inflaterHeader = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflaterHeader.inflate(R.layout.message_footer, null, false);
        messageListView.addFooterView(footerView);
        footer = (Button) footerView.findViewById(R.id.loadMoreMessage);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raising the limit and reloading re-runs the query for the larger page and
                // replaces the adapter, rather than adding rows to it.
                messageCount = messageCount + 50;
                updateMessage();
            }
        });

        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long arg3) {
                // Out-of-range positions, negative or at or past the end, return false so the
                // press is left unconsumed.
                if (messages == null || position < 0 || position >= messages.size()) {
                    return false;
                }
                Message message = messages.get(position);
                ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", message.getValue());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity().getApplicationContext(), "Copied...", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (startIndex){
                    selectedIndex = firstVisibleItem;
                }
            }
        });
        return view;
    }



    public void updateMessage() {
        GetMessages getMessages = new GetMessages();
        getMessages.execute();
    }

    public void onResume() {
        super.onResume();
        // A sent message resets the saved row, so the list shows the top instead of returning to
        // where the user was.
        if (JuniorBaseActivity.messageSent){
            selectedIndex = -1;
            messageListView.setSelection(0);
        }
        startIndex = false;
        updateMessage();
    }

    @Override
    public void onStop() {
        super.onStop();
        // No adapter exists before the first load completes, hence the null check.
        if (messageListAdapter != null){
            messageListAdapter.closethread();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The identity check stops this instance from clearing a field that another
        // AssignmentFragment has since claimed.
        if (juniorApplication != null && juniorApplication.assignmentFragment == this) {
            juniorApplication.assignmentFragment = null;
        }
    }

    public MessageListAdapter getMessageListAdapter() {
        return messageListAdapter;
    }

    public void setMessageListAdapter(MessageListAdapter messageListAdapter) {
        this.messageListAdapter = messageListAdapter;
    }


    private void scrollMyListView() {
        if (selectedIndex >= 0){
            messageListView.setSelection(selectedIndex);
        }
    }

    public void onLoadMoreMessage(View view){
        // Changes only the limit. Nothing reloads until updateMessage is called.
        messageCount = messageCount + 50;
    }

    /**
     * A fresh task is created per load because an AsyncTask can only be executed once.
     */
    private class GetMessages extends AsyncTask<Void, ParseObject,Boolean> {
        private List<Message> loaded;
        protected Boolean doInBackground(Void... val) {
            try{
                // Asks for assignment messages, with messageCount as the row limit.
                loaded = DBUtil.getMessageforThreadId(MESSAGE_TYPE.ASSIGNMENT, messageCount);
                if (loaded != null){
                    return true;
                }
            }catch (Exception e){
                // Only an exception yields false. A null list yields true and is rendered as the
                // empty placeholder.
                return false;
            }
            return true;
        }
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Skips binding once the fragment is detached, since getActivity would then be null.
            // When JuniorBaseActivity.isKillApp is set, the result is dropped and the list keeps
            // its old contents.
            if (isAdded()){
                if (result){
                    if ((!JuniorBaseActivity.isKillApp)) {
                        messages = loaded;
                        if (messages != null && (messages.size() > 0)) {
                            messageListAdapter = new MessageListAdapter(getActivity(),
                                    getActivity().getApplicationContext(), getActivity().getLayoutInflater(), messages);
                            messageListView.setAdapter(messageListAdapter);
                            scrollMyListView();

                            startIndex = true;
                            // Fewer rows than requested means the end was reached: 42 of 50 hides
                            // the footer, and 50 of 50 shows it.
                            if (messages.size() < messageCount) {
                                footer.setVisibility(View.GONE);
                            } else {
                                footer.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A new list replaces the empty or null result so the placeholder can
                            // be added to it.
                            messages = new ArrayList<Message>();
                            Message message = new Message();
                            message.setValue("No Assignments yet");
                            // placeholder row type for the empty list
                            message.setType(7676);
                            // As the only entry in messages, this row is what a long press on
                            // position 0 copies.
                            messages.add(message);
                            messageListAdapter = new MessageListAdapter(getActivity(),
                                    getActivity().getApplicationContext(), getActivity().getLayoutInflater(), messages);
                            messageListView.setAdapter(messageListAdapter);
                            footer.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }
}
