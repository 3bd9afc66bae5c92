package com.calvinor.revinateandroid.util;

import android.app.ActivityManager;
import android.content.Context;

import com.calvinor.revinateandroid.CalvinorApplication;

import java.util.List;

/**
 *   Util class contains methods related to Application state
 */
public class AppUtil {
    /**
     * Returns Top running activity
     * 
     * @param context
     * @return Returns Top running activity
     */
    public static String getTopActivity(Context context) {
        // Stays empty when the context, the manager or the task list is missing.
        String resString = "";
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager !=null) {
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager
                        .getRunningTasks(1);
                if (taskInfo != null && taskInfo.size() >= 1) {
                    resString = taskInfo.get(0).topActivity.getClassName();
                    LogIt.d(UIUtil.class, "Top activity is", resString);
                }
            }
        }
        return resString;
    }

    /**
     * Returns isInForeground ,if top activity preset is running from same
     * package
     * 
     * @param context
     * @return
     */
    public static boolean isInForeground(Context context) {
        if (DeviceUtil.getScreenStatus(context) != DeviceUtil.ScreenStatus.ON) {
            return false;
        }
        // Foreground means the screen is on and the top activity's class name contains this
        // package name. An empty top activity counts as background.
        return getTopActivity(context).contains(
                CalvinorApplication.getInstance().getPackageName());
    }
}
