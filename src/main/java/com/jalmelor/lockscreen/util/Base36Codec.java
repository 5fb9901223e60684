package com.jalmelor.lockscreen.util;

import java.util.Locale;

/**
 * Converts between a character and its index in the list of valid characters.
 * Unknown or empty input maps to the index of the last character ('-').
 */
class Base36Codec {

    private final static String validChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-";
    private final static int fallbackIndex = validChars.length() - 1;

    public Base36Codec() {}

    protected int charToIndex(String iniChar) {
        String pureChar = iniChar;
        if (pureChar.isEmpty()) {
            return fallbackIndex;
        }
        // Only the first character counts, case-insensitively, so "abc" maps to the index of 'A',
        // 10.
        int index = validChars.indexOf(pureChar.substring(0, 1).toUpperCase(Locale.ROOT));
        if (index != -1) {
            return index;
        }
        return fallbackIndex;
    }

    protected String indexToChar(int index) {
        // Throws for an index outside 0 to 36.
        return validChars.substring(index, index + 1);
    }
}
