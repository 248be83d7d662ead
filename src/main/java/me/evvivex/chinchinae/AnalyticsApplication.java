/*
 * Builds one Google Analytics tracker on the first request and returns that same tracker
 * afterwards. The method is synchronized, so two first calls at once cannot create two trackers.
 */
package me.evvivex.chinchinae;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one Google Analytics tracker that the screens share.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
