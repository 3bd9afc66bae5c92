package com.calvinor.revinateandroid.util;

import android.util.Log;

/**
 * Logging facade over android.util.Log. The tag is a Class (its simple name), a String, or any
 * object (its class's simple name); the parts are joined with spaces.
 */
public class LogIt {

    public static void d(Object tag, Object... parts) {
        Log.d(tag(tag), join(parts));
    }

    public static void w(Object tag, Object... parts) {
        Log.w(tag(tag), join(parts));
    }

    public static void e(Object tag, Object... parts) {
        Log.e(tag(tag), join(parts));
    }

    public static void e(Object tag, Throwable throwable, Object... parts) {
        Log.e(tag(tag), join(parts), throwable);
    }

    /**
     * Trace of a user action.
     */
    public static void user(Object tag, Object... parts) {
        Log.i(tag(tag), join(parts));
    }

    private static String tag(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        Class<?> clazz = tag instanceof Class ? (Class<?>) tag : tag.getClass();
        return clazz.getSimpleName();
    }

    private static String join(Object[] parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(part);
        }
        return builder.toString();
    }
}
