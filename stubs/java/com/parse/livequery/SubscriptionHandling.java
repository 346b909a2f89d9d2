// Part of the stand-in for the Parse LiveQuery client (com.parse.livequery), which no registry here serves.
package com.parse.livequery;

import com.parse.LiveQueryBridge;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One subscription of a {@link ParseLiveQueryClient}: holds its query and the callbacks registered for it,
 * which the client calls on the main thread.
 */
public class SubscriptionHandling<T extends ParseObject> {

    public enum Event {CREATE, ENTER, UPDATE, LEAVE, DELETE}

    public interface HandleEventsCallback<T extends ParseObject> {
        void onEvents(ParseQuery<T> query, Event event, T object);
    }

    public interface HandleErrorCallback<T extends ParseObject> {
        void onError(ParseQuery<T> query, LiveQueryException exception);
    }

    public interface HandleSubscribeCallback<T extends ParseObject> {
        void onSubscribe(ParseQuery<T> query);
    }

    public interface HandleUnsubscribeCallback<T extends ParseObject> {
        void onUnsubscribe(ParseQuery<T> query);
    }

    final ParseQuery<T> query;
    final int requestId;
    private final List<HandleEventsCallback<T>> eventsCallbacks = new CopyOnWriteArrayList<>();
    private final List<HandleErrorCallback<T>> errorCallbacks = new CopyOnWriteArrayList<>();
    private final List<HandleSubscribeCallback<T>> subscribeCallbacks = new CopyOnWriteArrayList<>();

    SubscriptionHandling(ParseQuery<T> query, int requestId) {
        this.query = query;
        this.requestId = requestId;
    }

    public SubscriptionHandling<T> handleEvents(HandleEventsCallback<T> callback) {
        eventsCallbacks.add(callback);
        return this;
    }

    public SubscriptionHandling<T> handleError(HandleErrorCallback<T> callback) {
        errorCallbacks.add(callback);
        return this;
    }

    public SubscriptionHandling<T> handleSubscribe(HandleSubscribeCallback<T> callback) {
        subscribeCallbacks.add(callback);
        return this;
    }

    /**
     * For the end of the subscription; the app never ends one (it only registers this), so the stand-in keeps
     * no such callback.
     */
    public SubscriptionHandling<T> handleUnsubscribe(HandleUnsubscribeCallback<T> callback) {
        return this;
    }

    void didEvent(Event event, JSONObject object) {
        T parseObject = LiveQueryBridge.decode(object, query.getClassName());
        for (HandleEventsCallback<T> callback : eventsCallbacks)
            callback.onEvents(query, event, parseObject);
    }

    void didError(LiveQueryException exception) {
        for (HandleErrorCallback<T> callback : errorCallbacks)
            callback.onError(query, exception);
    }

    void didSubscribe() {
        for (HandleSubscribeCallback<T> callback : subscribeCallbacks)
            callback.onSubscribe(query);
    }
}
