package net.vallara.ads.common.utils;

import java.util.HashMap;

/**
 * Why an ad load failed: a code (for example 3 no fill, 12 no placement id, 15 placement not found, 16 adapter
 * not created, 17 invalid parameter), a message and, from some vendors, extra details.
 */
public class AdError {
    private final int code;
    private final String message;
    private final HashMap<String, Object> extras;

    public AdError(int code, String message) {
        this(code, message, null);
    }

    public AdError(int code, String message, HashMap<String, Object> extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{" + code + ", " + message + (extras == null ? "" : ", " + extras) + "}";
    }
}
