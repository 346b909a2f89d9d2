// Part of the stand-in for the Parse LiveQuery client (com.parse.livequery), which no registry here serves:
// reaches the package-private parts of the Parse SDK that the stand-in needs.
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/** The Parse SDK's settings, query encoding and object decoding, for com.parse.livequery. */
public final class LiveQueryBridge {
    private LiveQueryBridge() {
    }

    /** The server URL that Parse was initialised with, e.g. http://127.0.0.1:1337/parse/. */
    public static String server() {
        return ParsePlugins.get().configuration().server;
    }

    public static String applicationId() {
        return ParsePlugins.get().applicationId();
    }

    public static String clientKey() {
        return ParsePlugins.get().clientKey();
    }

    /** The signed-in user's session token, or null. */
    public static String sessionToken() {
        return ParseUser.getCurrentSessionToken();
    }

    /** The query as a LiveQuery subscribe message carries it: className and where. */
    public static JSONObject subscribeQuery(ParseQuery<? extends ParseObject> query) throws JSONException {
        JSONObject state = query.getBuilder().build().toJSON(PointerEncoder.get());
        return new JSONObject().put("className", query.getClassName())
                .put("where", state.has("where") ? state.getJSONObject("where") : new JSONObject());
    }

    /** An object of a LiveQuery event as a ParseObject of the class. */
    public static <T extends ParseObject> T decode(JSONObject object, String className) {
        return ParseObject.fromJSON(object, className, ParseDecoder.get(), Collections.<String>emptySet());
    }
}
