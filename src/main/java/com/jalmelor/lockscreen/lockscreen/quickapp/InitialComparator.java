/*
 * Orders AppListItem entries by first letter, with equal letters comparing as 0 and items whose
 * letter is '#' placed after every other letter.
 */
package com.jalmelor.lockscreen.lockscreen.quickapp;

import java.util.Comparator;

class InitialComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return this.compareItems((AppListItem) o1, (AppListItem) o2);
    }

    public int compareItems(AppListItem o1, AppListItem o2) {
        char init1 = o1.getFirstLetter();
        char init2 = o2.getFirstLetter();

        if (init1 == init2) {
            return 0;
        } else {
            // '#' is checked before the char comparison because its char code is below the
            // letters, so a plain comparison would sort it first.
            if (init1 == '#') return 1;
            if (init2 == '#') return -1;
            if (init1 < init2) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
