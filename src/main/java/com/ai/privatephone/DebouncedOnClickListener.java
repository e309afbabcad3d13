package com.ai.privatephone;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

public abstract class DebouncedOnClickListener implements View.OnClickListener {
    /**
     * The minimum amount of time that has to pass before the event is accepted
     */
    private final long minimumInterval;

    /**
     * The last timestamp that an event was accepted.
     * Static, because if we have multiple views pointing to different instances of {@link DebouncedOnClickListener},
     * it should still only allow one event to pass within the interval.
     */
    private static long previousClickTimestamp = -1;

    /**
     * Implement this in your subclass instead of {@link View.OnClickListener#onClick}
     * @param v The view that was clicked
     */
    public abstract void onDebouncedClick(View v);

    /**
     * The one and only constructor
     * @param minimumIntervalMsec The minimum allowed time between clicks - any click sooner than this after a previous click will be rejected
     */
    public DebouncedOnClickListener(long minimumIntervalMsec) {
        this.minimumInterval = minimumIntervalMsec;
    }

    @Override
    public void onClick(View clickedView) {
        long currentTimestamp = SystemClock.uptimeMillis();
        long timeDiference = 0;
        if(previousClickTimestamp !=-1) {
            timeDiference =(currentTimestamp - previousClickTimestamp);
        }
        Log.d("activity","currentTimestamp:"+currentTimestamp +",timeDiference:"+(timeDiference)+",previousClickTimestamp:"+previousClickTimestamp);
        if(previousClickTimestamp == -1 || (timeDiference > minimumInterval)) {
            previousClickTimestamp = currentTimestamp;
            onDebouncedClick(clickedView);
        }

    }
}
