package com.valrovan.sdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device ids and checks, time formats and local notifications.
 */
public class CommonUtils {

    private static final String DEVICE_STORE = "deviceId";
    private static final String DEVICE_UUID_KEY = "device_uuid";
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"};

    /**
     * One id per device: made on first use and kept in the "deviceId" store.
     */
    public static synchronized String getDeviceUuid(Context context) {
        PreferenceStore store = new PreferenceStore(context, DEVICE_STORE);
        String uuid = store.getString(DEVICE_UUID_KEY, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            store.putString(DEVICE_UUID_KEY, uuid);
        }
        return uuid;
    }

    /**
     * The IMEI where the system gives it to this app, else "".
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceBrand(Context context) {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    /**
     * The advertising data a cloud phone sends instead of the channel's: the device as the cloud
     * phone reports it.
     */
    public static String getCloudAdverExt() {
        JSONObject json = new JSONObject();
        try {
            json.put("clound_game", "1");
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * True when an su binary is on one of the usual paths.
     */
    public static boolean isRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Judged from the build's fingerprint, model and hardware.
     */
    public static boolean isEmulator(Context context) {
        String fingerprint = String.valueOf(Build.FINGERPRINT).toLowerCase(Locale.ROOT);
        String model = String.valueOf(Build.MODEL).toLowerCase(Locale.ROOT);
        String hardware = String.valueOf(Build.HARDWARE).toLowerCase(Locale.ROOT);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("google_sdk") || model.contains("emulator") || model.contains("sdk built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86");
    }

    /**
     * A Unix time in seconds as a date in the pattern; "" when it is not a number.
     */
    public static String formatTime(String seconds, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(Long.parseLong(seconds.trim()) * 1000));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * The time of day (HH:mm) of a Unix time in seconds.
     */
    public static String formatPushTime(String seconds) {
        return formatTime(seconds, "HH:mm");
    }

    /**
     * Schedules one notification a day at pushTime (HH:mm) from startDate to endDate (yyyy-MM-dd);
     * LocalNotificationReceiver posts it while the date is in range.
     */
    public static void showLocalNotification(Context context, String title, String content, String startDate,
                                             String endDate, String pushTime) {
        Calendar trigger = Calendar.getInstance();
        try {
            trigger.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).parse(startDate + " " + pushTime));
        } catch (ParseException e) {
            Logger.info.log("CommonUtils", "local notification not scheduled: " + e.getMessage());
            return;
        }
        // A start already past moves to the next day at that time.
        while (trigger.getTimeInMillis() < System.currentTimeMillis()) {
            trigger.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(context, LocalNotificationReceiver.class)
                .putExtra(LocalNotificationReceiver.EXTRA_TITLE, title)
                .putExtra(LocalNotificationReceiver.EXTRA_CONTENT, content)
                .putExtra(LocalNotificationReceiver.EXTRA_START, startDate)
                .putExtra(LocalNotificationReceiver.EXTRA_END, endDate);
        PendingIntent operation = PendingIntent.getBroadcast(context, title.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger.getTimeInMillis(), AlarmManager.INTERVAL_DAY, operation);
    }
}
