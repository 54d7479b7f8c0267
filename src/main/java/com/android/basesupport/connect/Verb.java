package com.android.basesupport.connect;

/**
 * HTTP http request verb enum style
 */
public enum Verb {
    /**
     * Only POST is handled by the deprecated doRequest; the other verbs throw.
     */
    GET, POST, PUT, DELETE
}
