package com.evrerix.android.zhandaotingche.application;

import android.app.Activity;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The manifest's application: starts xUtils and keeps every activity it is given, so that
 * onTerminate can finish them all.
 */
public class Application extends android.app.Application {
    public static Application context;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        x.Ext.init(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
