package com.tormerio.commons.utils;

/**
 * Why a request failed: a code (an HTTP status, or a negative local code) and a message.
 */
public class ErrorInfo {
    public static final int NETWORK_ERROR = -1;
    public static final int CANCELED = -2;

    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + code + ", message=" + message + "}";
    }
}
