/*
 * One shared, eagerly created instance holds a weak reference to an activity.
 */
package com.getui.push;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the activity that was resumed last.
 */
public class MyActivityManager {
    private static final MyActivityManager sInstance = new MyActivityManager();
    /**
     * Weak, so a finished activity can be collected; getCurrentActivity then returns null, as it
     * does before the first set.
     */
    private WeakReference<Activity> sCurrentActivityWeakRef;

    public static MyActivityManager getInstance() {
        return sInstance;
    }

    public Activity getCurrentActivity() {
        return sCurrentActivityWeakRef == null ? null : sCurrentActivityWeakRef.get();
    }

    public void setCurrentActivity(Activity activity) {
        sCurrentActivityWeakRef = new WeakReference<Activity>(activity);
    }
}
