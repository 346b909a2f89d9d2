package com.parse;

import java.util.Date;

/** Test helper: ParseObjects as a query to the server hands them over (id, dates and fields). */
public final class ServerObjects {
    private ServerObjects() {
    }

    public static ParseObject fetched(String className, String objectId, Date updatedAt, Object... keysAndValues) {
        ParseObject.State.Builder state = new ParseObject.State.Builder(className)
                .objectId(objectId).createdAt(updatedAt).updatedAt(updatedAt).isComplete(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            state.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return ParseObject.from(state.build());
    }

    /** A file already on the server, as a fetched object refers to it. */
    public static ParseFile file(String name, String url) {
        return new ParseFile(new ParseFile.State.Builder().name(name).url(url).build());
    }
}
