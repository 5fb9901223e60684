package net.vallara.ads.common.utils;

import com.tormerio.commons.utils.ErrorInfo;

import java.util.HashMap;

/**
 * Why an ad load failed: the framework's error with an ad code (for example 3 no fill, 12 no placement id,
 * 15 placement not found, 16 adapter not created, 17 invalid parameter) and, from some vendors, extra details.
 */
public class AdError extends ErrorInfo {
    private final HashMap<String, Object> extras;

    public AdError(int code, String message) {
        this(code, message, null);
    }

    public AdError(int code, String message, HashMap<String, Object> extras) {
        super(code, message);
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "AdError{" + getCode() + ", " + getMessage() + (extras == null ? "" : ", " + extras) + "}";
    }
}
