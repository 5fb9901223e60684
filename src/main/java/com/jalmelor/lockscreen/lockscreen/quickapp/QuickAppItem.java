package com.jalmelor.lockscreen.lockscreen.quickapp;

/**
 * A row of the A-Z app grid: a letter header (type 0) or an app (type 1).
 */
abstract class QuickAppItem {
    static final int TYPE_HEADER = 0;
    static final int TYPE_APP = 1;

    abstract int getItemType();
}
