/*
 * Static helpers with no state of their own. The SDK checks compare Build.VERSION.SDK_INT with
 * release codes. Screen and network state are read from system services; the network check goes
 * through the application singleton, so it needs no context. The messaging helpers build implicit
 * intents and start them directly, so a device with no matching app throws
 * ActivityNotFoundException unless the caller first checks with canResolveIntent.
 */
package com.calvinor.revinateandroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calvinor.revinateandroid.CalvinorApplication;

/**
 * Device helpers: SDK level checks, screen and network state, keyboard, and e-mail/SMS intents.
 */
public class DeviceUtil {

    public enum ScreenStatus {
        ON, OFF
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static ScreenStatus getScreenStatus(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // An interactive device maps to ON and anything else maps to OFF.
        return powerManager.isInteractive() ? ScreenStatus.ON : ScreenStatus.OFF;
    }

    public static boolean hasNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) CalvinorApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as no connection.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * address may carry a mailto query (e.g. "a@b.com?subject=x").
     */
    public static void sendEmailTo(Context context, String address) {
        // The mailto scheme limits the choice to e-mail apps. The address is concatenated into the
        // URI without encoding, so a query such as ?subject=x passes through.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    public static void sendEmail(Context context, String subject, CharSequence body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The type message/rfc822 narrows ACTION_SEND to apps that handle e-mail messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent);
    }

    public static void sendSMS(Context context, String body) {
        // smsto with no number lets the messaging app ask for the recipient; the text travels in
        // the sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        context.startActivity(intent);
    }

    public static void showSoftInput(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a soft request that the input method may ignore.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the view's window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // An empty result means no installed activity matches the intent.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
