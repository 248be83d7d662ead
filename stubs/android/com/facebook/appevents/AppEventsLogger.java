// Stand-in for Facebook's AppEventsLogger, an ad-measurement client that would call outside
// servers: a plain stand-in that writes each event to the log instead.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", eventName);
    }
}
