package com.jalmelor.lockscreen.theme;

public enum ThemeState {
    STATE_ORIGIN,
    STATE_ADDED,
    STATE_PACKED
}
