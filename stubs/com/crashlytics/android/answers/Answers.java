// Stand-in for com.crashlytics.android.answers.Answers (analytics is a service not rebuilt here): custom
// events are written to logcat.
package com.crashlytics.android.answers;

import com.tormerio.commons.utils.Logger;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Logger.info("Answers", event.name + " " + event.attributes);
    }
}
