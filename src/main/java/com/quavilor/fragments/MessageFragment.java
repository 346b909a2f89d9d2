/*
 * Shows a sticky-header list of messages read from the local database, with school polls merged in
 * as rows and, once loaded, home-page cards marked by a row of type 123456 near the top. Each
 * onResume and each footer tap starts GetMessages, which removes duplicate message ids off the
 * main thread, may pull older messages from the server into the database, and then rebuilds the
 * adapter and decides whether the load-more footer shows. After a successful load with a network,
 * LoadTiles fetches the cards once and adds a card row. The first pull-to-refresh adds a search
 * header; later pulls ask the registered home activity to update. The fragment registers itself on
 * the application object, and it shares the static messages list and several flags with its
 * background tasks.
 */
package com.quavilor.fragments;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.quavilor.JuniorApplication;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.JuniorMapsActivity;
import com.quavilor.activity.JuniorSchoolKidListActivity;
import com.quavilor.adapter.MessageListAdapter;
import com.quavilor.customview.LineEditText;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.Kid;
import com.quavilor.model.Message;
import com.quavilor.model.Poll;
import com.quavilor.model.School;
import com.quavilor.model.Suggestion;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MessageFragment extends Fragment {
    /**
     * The list the adapter was last built from. GetMessages.onPostExecute and
     * LoadTiles.onPostExecute write it on the main thread, and GetMessagesBasedOnSelection writes
     * it from its background thread. The long-click handler reads it. Because it is static, it
     * outlives this fragment instance and is shared by every instance.
     */
    public static List<Message> messages;
    private MessageListAdapter messageListAdapter;
    private StickyListHeadersListView messageListView;
    private ProgressBar progress;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * List position that scrollMyListView restores after a reload, where -1 means there is nothing
     * to restore. Item clicks set it with the header row subtracted, and onScroll sets it from the
     * first visible row once startIndex is true.
     */
    private int selectedIndex = -1;
    private Button footer;
    /**
     * startIndex gates onScroll: while it is false, scroll callbacks leave selectedIndex alone.
     * onResume clears it and a successful non-empty load sets it after scrolling. tailsLoaded
     * becomes true only when LoadTiles fetches the cards without an exception, and
     * clearHomePageTails resets it so the next load fetches them again.
     */
    private Boolean startIndex = false, tailsLoaded = false;
    private View headerView;
    private LineEditText messageSearch;
    private SearchView searchView;
    private final AutoCompleteTextView autoCompleteTextView = null;
    /**
     * Search suggestions, built lazily inside GetMessages when null and applicationType is not 1.
     * The no-argument GetMessages leaves applicationType at 0, so reloads from onResume or the
     * footer rebuild the list after onResume or clearFilter nulls it.
     */
    private List<Suggestion> suggestions = null;
    /**
     * Set by the footer button. It makes onPreExecute swap the button for the progress bar and,
     * once serverState is 1, lets doInBackground fetch older messages from the server. A non-empty
     * load clears it.
     */
    private boolean footViewClicked = false;
    /**
     * Starts at 0. The first non-empty load that returns fewer rows than messageCount sets it to
     * 1, and from then on a footer tap also asks the server for older messages.
     */
    private int serverState = 0;
    /**
     * Cards fetched by LoadTiles and handed to each new MessageListAdapter. The field stays null
     * until the first fetch and clearHomePageTails sets it back to null.
     */
    private List<ParseObject> homePageCards = null;
    private JuniorApplication juniorApplication;
    /**
     * Row limit for every database query here. Each footer tap adds 50, so two taps ask for 150
     * rows. clearFilter and onCreateView put it back to 50.
     */
    private long messageCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.message_fragment, container, false);
        // Reset each time the view is created, so a recreated view starts again with one page of
        // 50 rows.
        messageCount = 50;
        messageListView = (StickyListHeadersListView) view.findViewById(R.id.message_list);
        selectedIndex = -1;
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. It holds the load-more button and the progress bar that
        // onPreExecute and onPostExecute swap.
        View footerView = li.inflate(R.layout.message_footer, null, false);
        messageListView.addFooterView(footerView);
        footer = (Button) footerView.findViewById(R.id.loadMoreMessage);
        progress = (ProgressBar) footerView.findViewById(R.id.load_progress);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.blue, R.color.green);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The first pull, made while the list has no header, does not refresh at all: it
                // stops the spinner and adds the search header. User type 1 gets the plain line
                // edit; other types get the SearchView with suggestions. Both branches attach
                // SearchTextWatcher to the edit text, even when it is hidden.
                if (messageListView.getHeaderViewsCount() <= 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    headerView = li.inflate(R.layout.search_header, null, false);
                    messageSearch = (LineEditText) headerView.findViewById(R.id.message_list_Search);
                    searchView = (SearchView) headerView.findViewById(R.id.message_list_search_view);
                    if (JuniorBaseActivity.juniorPreferences.getApplicationUserType() == 1) {
                        messageSearch.addTextChangedListener(new SearchTextWatcher());
                        messageSearch.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.GONE);
                    } else {
                        messageSearch.addTextChangedListener(new SearchTextWatcher());
                        messageSearch.setVisibility(View.GONE);
                        searchView.setVisibility(View.VISIBLE);
                        openSearchSuggestionsList(searchView);
                        addListenerForSearch(searchView);
                    }
                    messageListView.addHeaderView(headerView);
                } else {
                    // Later pulls show the spinner and call the home activity's updateMessage when
                    // that activity is registered. This is not this fragment's updateMessage. The
                    // spinner is cleared after a fixed 2000 ms, whatever the update is doing.
                    swipeRefreshLayout.setRefreshing(true);
                    // Updating Message here
                    if (juniorApplication.juniorHomepageActivity != null) {
                        Toast.makeText(getActivity().getApplicationContext(), "Updating Inbox", Toast.LENGTH_SHORT).show();
                        juniorApplication.juniorHomepageActivity.updateMessage();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2000);
                }
            }

        });
        footer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Widens the window by one page and flags the tap, then reloads from the first
                // row. The whole list is read again and the adapter rebuilt, and selectedIndex
                // carries the scroll position across.
                messageCount = messageCount + 50;
                footViewClicked = true;
                updateMessage();
            }
        });
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Turns the list position into an index into messages by subtracting the header
                // row when one is present. The stored value is only used later by
                // scrollMyListView.
                selectedIndex = i;
                if (messageListView.getHeaderViewsCount() >= 1) {
                    selectedIndex = selectedIndex - 1;
                }
                if (messages != null) {
                } else if (selectedIndex <= -1) {
                }
            }
        });
        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the message text to the clipboard unless the message is marked deleted.
                // The size check keeps positions past the end of messages, such as the footer,
                // from reaching get.
                if (messages.size() > position) {
                    Message messageObject = messages.get(position);
                    if (!messageObject.getParseMessageIsDeleted()) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text", messageObject.getValue());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity().getApplicationContext(), "Copied...", Toast.LENGTH_SHORT).show();
                    }
                }

                // Returning true marks the long press as handled even when nothing was copied.
                return true;
            }
        });
        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // After the first successful load, every scroll records the top visible position,
                // so the next reload's scrollMyListView returns there.
                if (startIndex) {
                    selectedIndex = firstVisibleItem;
                }
            }
        });
        // Registering on the application object lets any code holding that object reach this
        // fragment. onDestroyView removes the reference again.
        juniorApplication = ((JuniorApplication) getActivity().getApplicationContext());
        juniorApplication.messageFragment = this;
        return view;
    }

    public StickyListHeadersListView getMessageListView() {
        return messageListView;
    }

    /**
     * Asks for fine location permission if needed. Only when it is granted does it open the map
     * screen with the message as the "messageobject" extra. A denial does nothing.
     */
    public void GotoMapActivity(final Message msgObj) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        try {
                            Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
                        } catch (Settings.SettingNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The intent is started from the application context rather than the
                        // activity, so it needs FLAG_ACTIVITY_NEW_TASK. Android rejects a
                        // non-activity start without that flag.
                        Intent intent = new Intent(getActivity().getApplicationContext(), JuniorMapsActivity.class);
                        intent.putExtra("messageobject", msgObj);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().getApplicationContext().startActivity(intent);
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a message was sent, the saved position is dropped and the list jumps to the top so
        // the reload shows the newest row. The flag is not cleared here.
        if (JuniorBaseActivity.messageSent) {
            selectedIndex = -1;
            messageListView.setSelection(0);
        }
        // Stops scroll callbacks from overwriting selectedIndex until the reload binds a new
        // adapter. Nulling suggestions makes that reload rebuild them.
        startIndex = false;
        suggestions = null;
        updateMessage();
    }

    public MessageListAdapter getMessageListAdapter() {
        return messageListAdapter;
    }

    public void setMessageListAdapter(MessageListAdapter messageListAdapter) {
        this.messageListAdapter = messageListAdapter;
    }


    /**
     * Only widens the window; unlike the footer listener, it starts no reload.
     */
    public void onLoadMoreMessage(View v) {
        messageCount = messageCount + 50;
    }

    /**
     * Each call starts a new GetMessages with no filter and applicationType 0. AsyncTask.execute
     * runs tasks one at a time on its default serial executor.
     */
    public void updateMessage() {
        GetMessages getMessages = new GetMessages();
        getMessages.execute();
    }

    private void scrollMyListView() {
        // A negative index means no position was recorded, so the list keeps whatever scroll the
        // new adapter gives it.
        if (selectedIndex >= 0) {
            messageListView.setSelection(selectedIndex);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The adapter is null until a load has finished, so closethread is called only once one
        // exists.
        if (messageListAdapter != null) {
            messageListAdapter.closethread();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the application object no longer points at a fragment whose view
        // is gone.
        juniorApplication.messageFragment = null;
    }

    public void clearHomePageTails() {
        // Lets the next successful load, if a network is available, start LoadTiles and fetch
        // fresh cards.
        homePageCards = null;
        tailsLoaded = false;
    }

    /**
     * Watches the search edit text. Text that is exactly "@" from a user whose type is not 1 opens
     * the kid list screen, but only if read permission 8 is granted. Any other text filters the
     * adapter, lowercased with the default locale.
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().equals("@") && JuniorBaseActivity.juniorPreferences.getApplicationUserType() != 1) {
                if (JuniorBaseActivity.checkForReadPermission(8)) {
                    Intent intent = new Intent(getActivity(), JuniorSchoolKidListActivity.class);
                    startActivity(intent);
                }
            } else {
                messageListAdapter.filter(s.toString().toLowerCase(Locale.getDefault()));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    }

    /**
     * Reads messages off the main thread into loaded and publishes them to the static messages
     * list only in onPostExecute, on the main thread. The no-argument form has a null filter and
     * applicationType 0.
     */
    private class GetMessages extends AsyncTask<Void, ParseObject, Boolean> {

        /**
         * 0 for plain reloads; the SearchView submit passes the real user type, and a value of 1
         * skips building suggestions.
         */
        private int applicationType;
        private String filter;
        private List<Message> loaded;      // built in the background; the list shows it once it is whole

        public GetMessages() {
        }

        public GetMessages(String filter, int applicationtype) {
            this.filter = filter;
            this.applicationType = applicationtype;
        }

        @Override
        protected Boolean doInBackground(Void... arg) {
            try {
                // Suggestions are built here, off the main thread, because formSuggestions runs
                // three count queries for every classroom and group.
                if (suggestions == null && applicationType != 1) {
                    suggestions = new ArrayList<Suggestion>();
                    formSuggestions();
                }
                // Director and franchiser apps read by school id; all others read by thread. Both
                // reads are limited to messageCount rows.
                if (JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isFranchiserApplication()) {
                    loaded = DBUtil.getMessageforSchoolId(MESSAGE_TYPE.MESSAGE, messageCount, JuniorBaseActivity.juniorPreferences.getSchoolID());
                } else {
                    loaded = DBUtil.getMessageforThreadId(MESSAGE_TYPE.MESSAGE, messageCount);
                }
                // Keeps the first row for each message id, in order. For ids A, B, A, C this gives
                // A, B, C. The i == 0 branch does the same as the last branch would with an empty
                // id list. The contains lookup on a list makes the pass quadratic in messageCount.
                List<Message> ms = new ArrayList<Message>();
                List<String> messageids = new ArrayList<String>();
                if (loaded != null) {
                    for (int i = 0; loaded.size() > i; i++) {
                        if (i == 0) {
                            messageids.add(loaded.get(i).getMessageID());
                            ms.add(loaded.get(i));
                        } else if (messageids.contains(loaded.get(i).getMessageID())) {
                        } else {
                            messageids.add(loaded.get(i).getMessageID());
                            ms.add(loaded.get(i));
                        }
                    }
                }
                // When nothing survived, because loaded was null or empty, loaded is left as it
                // was.
                if (ms.size() > 0) {
                    loaded = ms;
                }
                // The server is asked for older messages only after a footer tap, only once
                // serverState has reached 1, and only when the local read returned rows.
                if (loaded != null && loaded.size() > 0 && serverState == 1 && footViewClicked) {
                    String key = JuniorBaseActivity.juniorPreferences.getSchoolID();
                    // The preference key is the school id, or the fixed key "kid" for user type 1.
                    if (JuniorBaseActivity.getApplicationUserType() == 1) {
                        key = "kid";
                    }
                    Date oldestmessageUpdatedAt = JuniorBaseActivity.juniorPreferences.getOldMessageUpdateTime(key);
                    if (oldestmessageUpdatedAt == null) {
                        // With no stored time, the last row's created time is used as the point to
                        // fetch back from. getMessagesFromServer returns null on a Parse or SQL
                        // failure, which leaves loaded null.
                        Message message = loaded.get(loaded.size() - 1);
                        loaded = getMessagesFromServer(message.getCreatedTime());
                    } else {
                        loaded = getMessagesFromServer(oldestmessageUpdatedAt);
                    }
                }
                // The list is re-sorted whenever the poll query returns a list, even an empty one.
                List<Poll> polls = DBUtil.getPollsInCreatedOrderFromDB("schoolId", JuniorBaseActivity.juniorPreferences.getSchoolID());
                if (polls != null) {        // the school's polls, which the home screen fetches, are rows of the feed too
                    if (loaded == null) {
                        loaded = new ArrayList<Message>();
                    }
                    for (Poll poll : polls) {
                        // Each poll becomes a POLLS row with the sender "Poll", the question as
                        // its text, its object id as the message id, and its creation time as both
                        // created and updated time.
                        Message row = new Message();
                        row.setType(MESSAGE_TYPE.POLLS.getValue());
                        row.setMessageID(poll.getPollObjectId());
                        row.setSenderName("Poll");
                        row.setValue(poll.getPollQuestion());
                        row.setCreatedTime(poll.getPollCreatedAt());
                        row.setUpdateTime(poll.getPollCreatedAt());
                        loaded.add(row);
                    }
                    Collections.sort(loaded, new Comparator<Message>() {      // newest first, as the database gives them
                        @Override
                        public int compare(Message one, Message other) {
                            // A null update time counts as 0, so such rows sink to the end. For
                            // update times 100, null and 300 the order becomes 300, 100, null.
                            // Long.compare avoids the overflow that subtracting the times could
                            // cause.
                            long oneTime = one.getUpdateTime() == null ? 0 : one.getUpdateTime().getTime();
                            long otherTime = other.getUpdateTime() == null ? 0 : other.getUpdateTime().getTime();
                            return Long.compare(otherTime, oneTime);
                        }
                    });
                }
                // A card row is added here only when the marketplace is not disabled and an
                // earlier LoadTiles already filled homePageCards. The first load after a fetch
                // leaves this to LoadTiles.onPostExecute.
                if (JuniorBaseActivity.juniorPreferences.getParentPermissionsDisableParentMarketplace() != 1) {
                    try {
                        // Only the first five rows are searched for an existing 123456 row, so a
                        // repeated run does not add a second card near the top.
                        if (homePageCards != null && homePageCards.size() > 0) {
                            boolean isCardPresent = false;
                            if (loaded != null) {
                                for (int i = 0; loaded.size() > i; i++) {
                                    if (i == 5) {
                                        break;
                                    }
                                    if (loaded.get(i).getType() == 123456) {
                                        isCardPresent = true;
                                        break;
                                    }
                                }
                            }
                            if (!isCardPresent) {
                                // For one specific package name, the card always goes first and is
                                // stamped with the current time.
                                if (getContext().getPackageName().equals("com.liltriangle.hxlc")) {
                                    if (loaded == null) {
                                        loaded = new ArrayList<Message>();
                                    }
                                    Message message = new Message();
                                    message.setCreatedTime(new Date());
                                    message.setUpdateTime(new Date());
                                    message.setType(123456);
                                    loaded.add(0, message);
                                } else if (loaded != null && loaded.size() == 1) {
                                    // With one row, the card goes after it, borrowing its created
                                    // time. If that row is the 7676 placeholder it is removed,
                                    // leaving the card alone.
                                    Message message = new Message();
                                    message.setCreatedTime(loaded.get(0).getCreatedTime());
                                    message.setUpdateTime(loaded.get(0).getCreatedTime());
                                    message.setType(123456);
                                    loaded.add(1, message);
                                    if (loaded.get(0).getType() == 7676) {
                                        loaded.remove(0);
                                    }
                                } else if (loaded != null && loaded.size() > 1) {
                                    // With several rows, the card goes at index 1, just below the
                                    // top row, and borrows that row's created time.
                                    Message message = new Message();
                                    message.setCreatedTime(loaded.get(0).getCreatedTime());
                                    message.setUpdateTime(loaded.get(0).getCreatedTime());
                                    message.setType(123456);
                                    loaded.add(1, message);
                                } else {
                                    // An empty list gets the card as its only row, stamped now.
                                    // Any failure in this block is printed and the list is kept as
                                    // it stands.
                                    Message message = new Message();
                                    message.setCreatedTime(new Date());
                                    message.setUpdateTime(new Date());
                                    message.setType(123456);
                                    loaded.add(message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The result is false only when an exception escapes. A null list still returns
                // true, and onPostExecute then shows the placeholder row.
                if (loaded != null) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only footer-triggered loads swap the button for the progress bar; reloads from
            // onResume do not.
            if (footViewClicked) {
                footer.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Published before the isAdded check, so the static list changes even when the
            // fragment is no longer attached.
            messages = loaded;
            if (isAdded()) {
                progress.setVisibility(View.GONE);
                if (result && !JuniorBaseActivity.isKillApp) {
                    messageListView.setVisibility(View.VISIBLE);
                    // A type 2 user without read permission 2 gets an empty list, which leads to
                    // the placeholder carrying the permission text.
                    if (JuniorBaseActivity.getApplicationUserType() == 2 && !JuniorBaseActivity.checkForReadPermission(2)) {
                        messages = new ArrayList<Message>();
                    }
                    // A new adapter is built on every load with the current cards, which may still
                    // be null. A query submitted from the SearchView is applied as a filter once
                    // the adapter exists.
                    if (messages != null && messages.size() > 0) {
                        messageListAdapter = new MessageListAdapter(getActivity(), getActivity().getApplicationContext(), getActivity().getLayoutInflater(),
                                messages, homePageCards);
                        messageListView.setAdapter(messageListAdapter);
                        if (filter != null) {
                            messageListAdapter.filter(filter.toLowerCase(Locale.getDefault()));
                        }
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        scrollMyListView();
                        startIndex = true;
                        MessageListAdapter.showUnReadMessage = false;
                        // Fewer rows than asked for means the local database ran out. The first
                        // time this happens, serverState becomes 1 and the footer stays, so the
                        // next tap also fetches from the server. Example: limit 50 with 30 rows
                        // sets state 1 and shows the footer; a tap then asks for 100 rows with a
                        // server fetch. A full page keeps the footer for a plain local read.
                        if (messages.size() < messageCount) {
                            if (serverState != 0 && serverState != 1) {
                                footer.setVisibility(View.GONE);
                            } else {
                                serverState = 1;
                                footer.setVisibility(View.VISIBLE);
                            }
                        } else {
                            footer.setVisibility(View.VISIBLE);
                        }
                        // With under 10 rows, a type 2 user's footer is hidden when the school
                        // already has at least 10 messages in the database and shown otherwise.
                        // Every other type hides it.
                        if (messages.size() < 10) {
                            if (JuniorBaseActivity.getApplicationUserType() == 2) {
                                List<Message> parseMessages = DBUtil.getMessageForGivenSchoolId(JuniorBaseActivity.juniorPreferences.getSchoolID());
                                if (parseMessages != null && parseMessages.size() >= 10) {
                                    footer.setVisibility(View.GONE);
                                } else {
                                    footer.setVisibility(View.VISIBLE);
                                }
                            } else {
                                footer.setVisibility(View.GONE);
                            }
                        }
                        // Cleared so that a later reload from onResume does not reach the server.
                        footViewClicked = false;
                    } else { // No Messages Yet Card Display
                        // An empty result is replaced by one placeholder row of type 7676, with
                        // the permission text or "No messages yet" and the current time. LoadTiles
                        // removes this row when it adds a card beside it.
                        messages = new ArrayList<Message>();
                        Message message = new Message();
                        if (JuniorBaseActivity.getApplicationUserType() == 2 && !JuniorBaseActivity.checkForReadPermission(2)) {
                            message.setValue("You don't have permission to read messages, please contact school admin team. ");
                        } else {
                            message.setValue("No messages yet");
                        }
                        message.setCreatedTime(new Date());
                        message.setUpdateTime(new Date());
                        message.setType(7676);
                        messages.add(message);
                        messageListAdapter = new MessageListAdapter(getActivity(), getActivity().getApplicationContext(), getActivity().getLayoutInflater(),
                                messages, homePageCards);
                        messageListView.setAdapter(messageListAdapter);
                        MessageListAdapter.showUnReadMessage = false;
                        footer.setVisibility(View.GONE);
                    }
                    // Cards are fetched only with a connected network, only while they have not
                    // been loaded, and only when the marketplace is not disabled. They arrive
                    // after the list is bound, as a second update.
                    if (checkNetworkConnection()) {
                        if (!tailsLoaded && JuniorBaseActivity.juniorPreferences.getParentPermissionsDisableParentMarketplace() != 1) {
                            LoadTiles tiles = new LoadTiles();
                            tiles.execute();
                        }

                    }
                }
            }

        }
    }

    /**
     * Works out the audience types and the school-related ids, fetches the home-page cards from
     * Parse once, and puts eLearning cards in front for type 1 users with the feature on. On the
     * main thread it then adds a card row and gives the cards to the adapter.
     */
    public class LoadTiles extends AsyncTask<ParseObject, ParseObject, Boolean> {


        @Override
        protected Boolean doInBackground(ParseObject... params) {
            try {
                // The audience always includes "ALL", then PARENT for type 1 or TEACHER otherwise.
                // Director, franchiser and center-head apps add ADMIN, and ELEVATE too when the
                // content-share permission is 1. A director with that permission therefore gets
                // ALL, TEACHER, ADMIN, ELEVATE.
                List<String> userTypes = new ArrayList<>();
                userTypes.add("ALL");
                if (JuniorBaseActivity.getApplicationUserType() == 1) {
                    userTypes.add("PARENT");
                } else {
                    userTypes.add("TEACHER");
                    if (JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isFranchiserApplication() || JuniorBaseActivity.isCenterHeadApplication()) {
                        userTypes.add("ADMIN");
                        if (JuniorBaseActivity.juniorPreferences != null && JuniorBaseActivity.juniorPreferences.getLilTriangleContentSharePermission() == 1) {
                            userTypes.add("ELEVATE");
                        }
                    }
                }
                // Type 2 uses its own school plus that school's franchise and institute ids. Other
                // types collect the same three ids for each kid in the family. The contains checks
                // keep each id only once.
                List<String> instituteIds = new ArrayList<>();
                if (JuniorBaseActivity.getApplicationUserType() == 2) {
                    instituteIds.add(JuniorBaseActivity.juniorPreferences.getSchoolID());
                    School school = DBUtil.getSchoolFromDB(JuniorBaseActivity.juniorPreferences.getSchoolID());
                    if (school != null && !instituteIds.contains(school.getFranchiseId())) {
                        instituteIds.add(school.getFranchiseId());
                    }
                    if (school != null && !instituteIds.contains(school.getInstituteId())) {
                        instituteIds.add(school.getInstituteId());
                    }
                } else {
                    List<Kid> kids = DBUtil.getKidsForFamilyId(JuniorBaseActivity.juniorPreferences.getFamilyID());
                    if (kids != null) {
                        for (Kid kid : kids) {
                            School school = DBUtil.getSchoolFromDB(kid.getParseKidSchoolId());
                            if (!instituteIds.contains(kid.getParseKidSchoolId())) {
                                instituteIds.add(kid.getParseKidSchoolId());
                            }
                            if (school != null && !instituteIds.contains(school.getFranchiseId())) {
                                instituteIds.add(school.getFranchiseId());
                            }
                            if (school != null && !instituteIds.contains(school.getInstituteId())) {
                                instituteIds.add(school.getInstituteId());
                            }
                        }
                    }
                }
                // Fetched only while null. tailsLoaded is set only when the fetch returns without
                // throwing, so a failed fetch is retried after the next successful load.
                if (homePageCards == null) {
                    homePageCards = ParseUtil.getHomePageCards(userTypes, getActivity().getPackageName(), instituteIds);
                    tailsLoaded = true;
                }
                // Adding eLearning Card if the school has elearning Enabled
                if (JuniorBaseActivity.getApplicationUserType() == 1 && JuniorBaseActivity.juniorPreferences.getfeatureELearning() > 0) {
                    // Builds one local, unsaved ParseObject per kid, carrying the kid's id, and
                    // puts them at the front of the cards list, creating it if the fetch left it
                    // null.
                    List<Kid> kidList = new ArrayList<Kid>();
                    if (JuniorBaseActivity.isMultiKid()) {
                        kidList = DBUtil.getKidsForFamilyId(JuniorBaseActivity.juniorPreferences.getFamilyID());
                    } else {
                        kidList.add(JuniorBaseActivity.getSuperKid());
                    }
                    List<ParseObject> elearningCard = new ArrayList<>();
                    if (kidList != null) {
                        for (Kid kid : kidList) {
                            ParseObject eLearningTile = new ParseObject("eLearningCard");
                            eLearningTile.put("kidId", kid.getKidId());
                            elearningCard.add(eLearningTile);
                        }
                        if (homePageCards == null) {
                            homePageCards = new ArrayList<>();
                        }
                        homePageCards.addAll(0, elearningCard);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always true; any failure is only printed, and onPostExecute decides from
            // homePageCards alone.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs only when there are cards. The adapter is non-null here because LoadTiles is
            // started only after GetMessages.onPostExecute built one.
            if (homePageCards != null && homePageCards.size() > 0) {
                try {
                    // Same placement rules as in GetMessages.doInBackground, but applied to the
                    // published messages list.
                    boolean isCardPresent = false;
                    if (messages != null) {
                        for (int i = 0; messages.size() > i; i++) {
                            if (i == 5) {
                                break;
                            }
                            if (messages.get(i).getType() == 123456) {
                                isCardPresent = true;
                                break;
                            }
                        }
                    }
                    if (!isCardPresent) {
                        if (getContext().getPackageName().equals("com.liltriangle.hxlc")) {
                            if (messages == null) {
                                messages = new ArrayList<Message>();
                            }
                            Message message = new Message();
                            message.setCreatedTime(new Date());
                            message.setUpdateTime(new Date());
                            message.setType(123456);
                            messages.add(0, message);
                        } else if (messages != null && messages.size() == 1) {
                            // With one row, a missing created time on that row falls back to the
                            // current time. The card goes after it, and a 7676 placeholder is then
                            // removed, so [placeholder] becomes [placeholder, card] and then
                            // [card].
                            Message message = new Message();
                            if (messages.get(0).getCreatedTime() == null) {
                                message.setCreatedTime(new Date());
                                message.setUpdateTime(new Date());
                            } else {
                                message.setCreatedTime(messages.get(0).getCreatedTime());
                                message.setUpdateTime(messages.get(0).getCreatedTime());
                            }
                            message.setType(123456);
                            messages.add(1, message);
                            if (messages.get(0).getType() == 7676) {
                                messages.remove(0);
                            }
                        } else if (messages != null && messages.size() > 1) {
                            // With several rows, the card goes at index 1 with the top row's
                            // created time.
                            Message message = new Message();
                            message.setCreatedTime(messages.get(0).getCreatedTime());
                            message.setUpdateTime(messages.get(0).getCreatedTime());
                            message.setType(123456);
                            messages.add(1, message);
                        } else {
                            // An empty list gets the card as its only row. A failure is printed
                            // and the adapter still receives the cards.
                            Message message = new Message();
                            message.setCreatedTime(new Date());
                            message.setUpdateTime(new Date());
                            message.setType(123456);
                            messages.add(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Gives the cards to the existing adapter and redraws without rebuilding it, so
                // the scroll position is kept.
                messageListAdapter.setHomePageCards(homePageCards);
                messageListAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Called from GetMessages on its background thread. It asks DBUtil to copy messages older than
     * the given time from Parse into the local database, then repeats the same windowed read that
     * doInBackground uses.
     */
    public List<Message> getMessagesFromServer(Date oldestmessageUpdatedAt) {
        try {
            DBUtil.getOldMessageFromParseAndAddInSQl(juniorApplication.juniorHomepageActivity, JuniorBaseActivity.juniorPreferences.getSchoolID(), oldestmessageUpdatedAt);
            if (JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isFranchiserApplication()) {
                return DBUtil.getMessageforSchoolId(MESSAGE_TYPE.MESSAGE, messageCount, JuniorBaseActivity.juniorPreferences.getSchoolID());
            } else {
                return DBUtil.getMessageforThreadId(MESSAGE_TYPE.MESSAGE, messageCount);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after a Parse or SQL failure; the caller's list then becomes null.
        return null;
    }

    public boolean checkNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Appends a suggestion for each classroom and group, so the caller must set suggestions to a
     * non-null list first. The type written here, "ClassID" or "groupId", later becomes the column
     * key for GetMessagesBasedOnSelection.
     */
    private void formSuggestions() throws SQLException {
        List<Classroom> classRooms = new ArrayList<>();
        Set<String> classRoomset = JuniorBaseActivity.juniorPreferences.getClassLists();
        List<Group> groups;
        // Director and franchiser apps start with every classroom of the school.
        if (JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isFranchiserApplication()) {
            classRooms = DBUtil.getClassroomForGivenSchoolId(JuniorBaseActivity.juniorPreferences.getSchoolID());
        }
        // A stored class set, when present, replaces that list for every user type.
        if (classRoomset != null) {
            List<String> classroomIds = new ArrayList<>(classRoomset);
            classRooms = DBUtil.getClassroomForGivenClassroomIds(classroomIds);
        }
        // Groups follow the same split: every group for other apps, and the school's groups for
        // director and franchiser apps.
        if (!JuniorBaseActivity.isDirectorApplication() && !JuniorBaseActivity.isFranchiserApplication()) {
            groups = DBUtil.getAllGroups();
        } else {
            groups = DBUtil.getGroupForGivenSchoolIdId(JuniorBaseActivity.juniorPreferences.getSchoolID());
        }
        if (classRooms != null && classRooms.size() > 0) {
            for (Classroom classRoom : classRooms) {
                Suggestion suggestion = new Suggestion();
                suggestion.setId(classRoom.getClassroomId());
                suggestion.setName(classRoom.getName());
                // Each suggestion carries its member count, message count and count of messages
                // with images, each read with its own query.
                suggestion.setType("ClassID");
                suggestion.setNoOfMembers(DBUtil.getKidsCountForGivenClass(classRoom));
                suggestion.setNoOfMessages(DBUtil.getMessagesCountForGivenColoumn("ClassID", classRoom.getClassroomId()));
                suggestion.setNoOfPhotos(DBUtil.getMessagesCountForGivenColoumnAndImage("ClassID", classRoom.getClassroomId()));
                suggestions.add(suggestion);
            }
        }
        if (groups != null && groups.size() > 0) {
            for (Group group : groups) {
                Suggestion suggestion = new Suggestion();
                suggestion.setId(group.getGroupId());
                suggestion.setName(group.getName());
                suggestion.setType("groupId");
                suggestion.setNoOfMembers(DBUtil.getGroupMembersCountForGivenGroup(group));
                suggestion.setNoOfMessages(DBUtil.getMessagesCountForGivenColoumn("groupId", group.getGroupId()));
                suggestion.setNoOfPhotos(DBUtil.getMessagesCountForGivenColoumnAndImage("groupId", group.getGroupId()));
                suggestions.add(suggestion);
            }
        }
    }

    /**
     * Does nothing until the search header exists. It removes the header, resets the window and
     * suggestions, and reloads. A later pull sees no header and adds it again.
     */
    public void clearFilter() {
        if (messageListView != null && headerView != null) {
            messageListView.removeHeaderView(headerView);
            messageCount = 50;
            suggestions = null;
            updateMessage();
        }
    }

    /**
     * Walks the SearchView's children to find its AutoCompleteTextView and sets the threshold to
     * 1, so suggestions appear after one character.
     */
    private void openSearchSuggestionsList(ViewGroup searchView) {
        if (searchView == null) {
            return;
        }
        int childCount = searchView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = searchView.getChildAt(index);

            if (child instanceof ViewGroup) {
                openSearchSuggestionsList((ViewGroup) child);
            } else if (child instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) child).setThreshold(1);
                // This return only leaves the current level of recursion; enclosing levels keep
                // scanning their remaining children.
                return;
            }
        }
    }

    /**
     * Wires the header SearchView: a cursor adapter for suggestions, a click handler that loads
     * one classroom or group, and query handlers for filtering and submitting.
     */
    private void addListenerForSearch(SearchView searchView) {
        // Cursor adapter showing the classroom and group suggestions
        final int[] to = new int[]{R.id.suggestion_name, R.id.suggestion_details};
        // Binds the cursor's name and message columns to the two text views. It starts from an
        // unfiltered cursor of every suggestion.
        final SimpleCursorAdapter messageSearchSuggestionAdapter = new SimpleCursorAdapter(getContext(), R.layout.search_suggestion, createCursor(null),
                new String[]{"name", "message"}, to, 0);
        searchView.setSuggestionsAdapter(messageSearchSuggestionAdapter);
        //Setting suggestion click listener
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int i) {
                return false;
            }
            @Override
            public boolean onSuggestionClick(int i) {
                // Load the messages of the clicked classroom or group
                Cursor cursor = (Cursor) messageSearchSuggestionAdapter.getItem(i);
                // Column 2 is query_type and column 1 is query_id. A classroom row gives the key
                // "ClassID" and its classroom id as the value.
                String key = cursor.getString(2);
                String value = cursor.getString(1);
                GetMessagesBasedOnSelection messagesBasedOnSelection = new GetMessagesBasedOnSelection(key, value);
                messagesBasedOnSelection.execute();
                hidekeyboard();
                return true;
            }
        });
        //Setting search listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A submit reloads with the query as the filter and the real user type. A type 1
                // user therefore skips building suggestions.
                GetMessages getMessages = new GetMessages(s, JuniorBaseActivity.getApplicationUserType());
                getMessages.execute();
                return true;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // Exactly "@" from a user whose type is not 1 opens the kid list directly, with no
                // permission check. Returning false leaves the SearchView's own handling in place.
                if (query.toString().equals("@") && JuniorBaseActivity.juniorPreferences.getApplicationUserType() != 1) {
                    Intent intent = new Intent(getActivity(), JuniorSchoolKidListActivity.class);
                    startActivity(intent);
                    return false;
                }
                //Adding the cursor adapter
                Cursor cursor = createCursor(query);
                messageSearchSuggestionAdapter.changeCursor(cursor);
                return true;
            }
        });
    }

    /**
     * Builds the suggestion rows in memory. The _id column is required by the cursor adapter.
     */
    private Cursor createCursor(String filter) {
        // Column order matters: the suggestion click reads query_id at index 1 and query_type at
        // index 2.
        String[] columns = new String[]{"_id", "query_id", "query_type", "name", "message"};
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        if (suggestions != null && suggestions.size() > 0) {
            // _id counts only the rows that match, so the ids run 1 to n without gaps. Suggestions
            // Sun, Moon and Sunflower filtered by "sun" give Sun as 1 and Sunflower as 2.
            int i = 1;
            for (Suggestion suggestion : suggestions) {
                if (filter != null) {
                    // Matching is a case-insensitive substring test on the name; a null filter
                    // keeps every suggestion.
                    if (!suggestion.getName().toLowerCase().contains(filter.toLowerCase())) {
                        continue;
                    }
                    matrixCursor.addRow(new Object[]{i, suggestion.getId(), suggestion.getType(), suggestion.getName(), suggestion.getMessageStatus()});
                } else {
                    matrixCursor.addRow(new Object[]{i, suggestion.getId(), suggestion.getType(), suggestion.getName(), suggestion.getMessageStatus()});
                }
                i++;
            }
        }
        return matrixCursor;
    }

    /**
     * Uses messageSearch, which exists only after a pull added the header. Any failure is printed
     * instead of thrown.
     */
    private void hidekeyboard() {
        try {
            messageSearch.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(messageSearch.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard for whichever view has focus, falling back to a new view when nothing is
     * focused.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView == null) {
            focusedView = new View(getActivity());
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Loads every message whose key column equals the value chosen from the suggestions, removes
     * duplicate ids as GetMessages does, and shows them with the footer hidden. No polls or card
     * rows are added. It writes the static messages list directly from its background thread.
     */
    private class GetMessagesBasedOnSelection extends AsyncTask<Void, ParseObject, Boolean> {

        private String key, value;

        public GetMessagesBasedOnSelection(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        protected Boolean doInBackground(Void... arg) {
            try {
                // There is no messageCount limit here; every matching row is read.
                messages = DBUtil.getAllMessagesBasedOnGivenKeyValue(key, value);
                // Keeps the first row for each message id and logs every step.
                List<Message> ms = new ArrayList<Message>();
                List<String> messageids = new ArrayList<String>();
                if (messages != null) {
                    for (int i = 0; messages.size() > i; i++) {
                        Log.d("MESSAGE :", " " + i);
                        Log.d("MESSAGE :", " objectID " + messages.get(i).getMessageID());
                        if (i == 0) {
                            messageids.add(messages.get(i).getMessageID());
                            Log.d("MESSAGE :", " adding to list");
                            ms.add(messages.get(i));
                        } else if (messageids.contains(messages.get(i).getMessageID())) {
                            Log.d("MESSAGE :", " removing to message");
                        } else {
                            messageids.add(messages.get(i).getMessageID());
                            Log.d("MESSAGE :", " adding to list");
                            ms.add(messages.get(i));
                        }
                    }
                }
                // When no row survives, messages keeps the query's own result, which may be null.
                if (ms.size() > 0) {
                    messages = ms;
                }
                // As in GetMessages, only an exception yields false; a null list still leads to
                // the placeholder.
                if (messages != null) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Skipped when the fragment is detached, though messages was already replaced in the
            // background.
            if (isAdded()) {
                if (result && !JuniorBaseActivity.isKillApp) {
                    messageListView.setVisibility(View.VISIBLE);
                    // The footer is hidden because the whole selection was read at once.
                    if (messages != null && messages.size() > 0) {
                        messageListAdapter = new MessageListAdapter(getActivity(), getActivity().getApplicationContext(), getActivity().getLayoutInflater(),
                                messages, homePageCards);
                        messageListView.setAdapter(messageListAdapter);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        footer.setVisibility(View.GONE);
                    } else { // No Messages Yet Card Display
                        // Unlike the GetMessages placeholder, this 7676 row gets no times and
                        // never shows the permission text.
                        messages = new ArrayList<Message>();
                        Message message = new Message();
                        message.setValue("No messages yet");
                        message.setType(7676);
                        messages.add(message);
                        messageListAdapter = new MessageListAdapter(getActivity(), getActivity().getApplicationContext(), getActivity().getLayoutInflater(),
                                messages, homePageCards);
                        messageListView.setAdapter(messageListAdapter);
                        MessageListAdapter.showUnReadMessage = false;
                        footer.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
