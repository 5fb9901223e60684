package com.jalmelor.lockscreen.listener;

/**
 * Results of the pattern and PIN views.
 */
public interface PasswordListener {
    /**
     * A password was entered while none is being verified: its hash, or null when it is too short.
     */
    void onPasswordEntered(String md5);

    /**
     * A password was checked against the one to verify; type tells the view and outcome (1 PIN, 3 pattern,
     * 4 pattern too short).
     */
    void onPasswordVerified(boolean match, int type);
}
