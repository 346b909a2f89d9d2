// Stand-in for the Parse LiveQuery client (com.parse.livequery), which no registry here serves: speaks
// parse-server's LiveQuery protocol over OkHttp's WebSocket. Factory.getClient(URI) does NOT use the URI it is
// given: the socket goes to the Parse server that the app initialised Parse with (its manifest setting
// com.parse.SERVER_URL), where the server also serves LiveQuery, so no run calls a fixed address.
package com.parse.livequery;

import android.os.Handler;
import android.os.Looper;

import com.parse.LiveQueryBridge;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A LiveQuery connection: opened with the first subscription, it sends connect, then a subscribe per
 * subscription, and passes the server's subscribed/create/enter/update/leave/delete/error messages to the
 * subscription with that requestId, on the main thread. A lost connection is an error for every subscription;
 * the next subscribe connects again and subscribes them all anew.
 */
public class ParseLiveQueryClient {

    public static class Factory {
        /** A client for the app's Parse server; the uri is not used (see the top of this file). */
        public static ParseLiveQueryClient getClient(URI uri) {
            return new ParseLiveQueryClient(LiveQueryBridge.server());
        }
    }

    private static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();

    private final String url;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Map<Integer, SubscriptionHandling<?>> subscriptions = new LinkedHashMap<>();
    private final Map<Integer, String> subscribeMessages = new LinkedHashMap<>();
    private int nextRequestId = 1;
    private WebSocket socket;
    private boolean connected;

    private ParseLiveQueryClient(String url) {
        this.url = url;
    }

    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        final SubscriptionHandling<T> handling = new SubscriptionHandling<>(query, nextRequestId++);
        String message;
        try {
            message = new JSONObject().put("op", "subscribe").put("requestId", handling.requestId)
                    .put("query", LiveQueryBridge.subscribeQuery(query)).toString();
        } catch (JSONException e) {
            final LiveQueryException error = new LiveQueryException("Cannot encode the query", e);
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    handling.didError(error);
                }
            });
            return handling;
        }
        subscriptions.put(handling.requestId, handling);
        subscribeMessages.put(handling.requestId, message);
        if (socket == null)
            socket = HTTP.newWebSocket(new Request.Builder().url(url).build(), new Listener());
        else if (connected)
            socket.send(message);
        return handling;
    }

    /** Ends the subscriptions of this query: the server stops sending their events. */
    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        for (java.util.Iterator<SubscriptionHandling<?>> it = subscriptions.values().iterator(); it.hasNext(); ) {
            SubscriptionHandling<?> handling = it.next();
            if (handling.query != query)
                continue;
            it.remove();
            subscribeMessages.remove(handling.requestId);
            if (connected)
                socket.send("{\"op\":\"unsubscribe\",\"requestId\":" + handling.requestId + "}");
        }
    }

    /** Closes the connection; a later subscribe connects again. */
    public synchronized void disconnect() {
        if (socket != null)
            socket.close(1000, null);
        socket = null;
        connected = false;
    }

    private synchronized void onLost(WebSocket webSocket, LiveQueryException error) {
        if (webSocket != socket)
            return;
        socket = null;
        connected = false;
        for (SubscriptionHandling<?> handling : subscriptions.values())
            post(handling, null, null, error);
    }

    private synchronized void onMessage(WebSocket webSocket, String text) throws JSONException {
        if (webSocket != socket)
            return;
        JSONObject message = new JSONObject(text);
        String op = message.optString("op");
        if (op.equals("connected")) {
            connected = true;
            for (String subscribe : subscribeMessages.values())
                webSocket.send(subscribe);
            return;
        }
        if (op.equals("error")) {
            LiveQueryException error = new LiveQueryException(message.optString("error") + " (" + message.optInt("code") + ")");
            if (message.has("requestId"))
                post(subscriptions.get(message.getInt("requestId")), null, null, error);
            else
                for (SubscriptionHandling<?> handling : subscriptions.values())
                    post(handling, null, null, error);
            return;
        }
        if (!message.has("requestId"))
            return;
        int requestId = message.getInt("requestId");
        SubscriptionHandling<?> handling = subscriptions.get(requestId);
        switch (op) {
            case "subscribed":
                post(handling, op, null, null);
                break;
            case "create":
            case "enter":
            case "update":
            case "leave":
            case "delete":
                post(handling, op, message.getJSONObject("object"), null);
                break;
            default:
                break;
        }
    }

    /** Calls the subscription's callbacks for the op (or the error) on the main thread. */
    private void post(final SubscriptionHandling<?> handling, final String op, final JSONObject object,
                      final LiveQueryException error) {
        if (handling == null)
            return;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (error != null)
                    handling.didError(error);
                else if (op.equals("subscribed"))
                    handling.didSubscribe();
                else
                    handling.didEvent(SubscriptionHandling.Event.valueOf(op.toUpperCase(Locale.ROOT)), object);
            }
        });
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            try {
                JSONObject connect = new JSONObject().put("op", "connect")
                        .put("applicationId", LiveQueryBridge.applicationId())
                        .put("clientKey", LiveQueryBridge.clientKey());
                String sessionToken = LiveQueryBridge.sessionToken();
                if (sessionToken != null)
                    connect.put("sessionToken", sessionToken);
                webSocket.send(connect.toString());
            } catch (JSONException e) {
                webSocket.cancel();
                onLost(webSocket, new LiveQueryException("Cannot encode the connect message", e));
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                ParseLiveQueryClient.this.onMessage(webSocket, text);
            } catch (JSONException e) {
                onLost(webSocket, new LiveQueryException("Unreadable message from the server", e));
                webSocket.cancel();
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            onLost(webSocket, new LiveQueryException("Connection closed by the server: " + code + " " + reason));
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            onLost(webSocket, new LiveQueryException("Connection failed", t));
        }
    }
}
