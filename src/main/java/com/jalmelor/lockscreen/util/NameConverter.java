package com.jalmelor.lockscreen.util;

import android.content.Context;
import android.icu.text.Transliterator;

/**
 * Turns an app name into upper-case Latin letters for sorting by first letter: accents are dropped and other
 * scripts are transliterated (Chinese to pinyin, Cyrillic to Latin, ...).
 */
public class NameConverter {
    private final Transliterator transliterator;

    public NameConverter(Context context) {
        transliterator = Transliterator.getInstance("Any-Latin; Latin-ASCII; Any-Upper");
    }

    public String convert(String name) {
        if (name == null) {
            return "";
        }
        return transliterator.transliterate(name);
    }
}
