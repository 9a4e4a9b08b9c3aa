/*
 * Base for helpers that act on an activity: it keeps the activity and gives them the FrameLayout
 * holding its content.
 */
package com.platform.unitils;

import android.app.Activity;
import android.widget.FrameLayout;

public class FunctionBase {
    protected Activity activity;

    public FunctionBase(Activity activity) {
        this.activity = activity;
    }

    /** The FrameLayout that holds the activity's content. */
    public FrameLayout getRootView() {
        return activity.findViewById(android.R.id.content);
    }
}
