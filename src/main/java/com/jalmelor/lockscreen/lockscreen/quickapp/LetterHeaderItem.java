package com.jalmelor.lockscreen.lockscreen.quickapp;

class LetterHeaderItem extends QuickAppItem {
    private char letter;

    void setLetter(char letter) {
        this.letter = letter;
    }

    CharSequence getText() {
        return String.valueOf(letter);
    }

    @Override
    int getItemType() {
        return TYPE_HEADER;
    }
}
