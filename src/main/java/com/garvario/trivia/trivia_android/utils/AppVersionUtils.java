/*
 * Static helpers that read the Build constants and the PackageManager and return every result as a
 * String; none of them keeps state between calls.
 */
package com.garvario.trivia.trivia_android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Device and app details for the error log, and stack traces as text.
 */
public class AppVersionUtils {

    /**
     * The installed versionName, or "" when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSdkVersion() {
        // SDK_INT is an int, so a level of 30 is returned as "30".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getCurrentDateTime() {
        // Uses the device's default time zone and a 24-hour clock, so two devices in different
        // zones log different times for the same moment.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String throwableToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        // printStackTrace also writes every cause, so the returned text holds the whole chain.
        throwable.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }
}
