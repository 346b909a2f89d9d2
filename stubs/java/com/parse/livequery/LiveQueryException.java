// Part of the stand-in for the Parse LiveQuery client (com.parse.livequery), which no registry here serves.
package com.parse.livequery;

/** A LiveQuery failure: an error that the server sent, or a lost or refused connection. */
public class LiveQueryException extends Exception {

    LiveQueryException(String message) {
        super(message);
    }

    LiveQueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
