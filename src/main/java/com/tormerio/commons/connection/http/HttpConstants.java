package com.tormerio.commons.connection.http;

/**
 * Constants of the framework's HTTP client.
 */
public final class HttpConstants {
    private HttpConstants() {
    }

    /** The one HTTP method enum of the framework. */
    public enum Method {
        GET, POST
    }
}
