/*
 * Reports device facts as strings: a display name, the model, the OS release, the default time
 * zone and every known time zone ID. The query methods are static and read from system settings,
 * Build or TimeZone. The name lookup reads settings through AppActivity.me, so that activity must
 * exist first.
 */
package com.quaroto.cloudcamera;

import android.os.Build;
import android.provider.Settings;

import java.util.TimeZone;

public class DeviceInfo
{
    private static DeviceInfo instance = null;

    /**
     * Lazily creates one shared object, although each query method is static and needs no
     * instance.
     */
    public static DeviceInfo getInstance()
    {
        if (instance == null)
        {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Returns the first non-null value among the settings below, in order, with Build.MODEL as the
     * last resort.
     */
    public  static String getDeviceName()
    {
        // try the user-visible device names first, then fall back to the model
        String deviceName = Settings.System.getString(AppActivity.me.getContentResolver(), "bluetooth_name");
        if (null == deviceName) {
            deviceName = Settings.Secure.getString(AppActivity.me.getContentResolver(), "bluetooth_name");
        }
        if (null == deviceName) {
            deviceName = Settings.Global.getString(AppActivity.me.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
        if (null == deviceName) {
            deviceName = Settings.Secure.getString(AppActivity.me.getContentResolver(), "lock_screen_owner_info");
        }
        if (null == deviceName) {


            deviceName = Build.MODEL;
        }

        return deviceName;
    }

    public  static   String getDeviceModel()
    {
        return Build.MODEL;
    }

    public static  String getTimeZone()
    {
        return TimeZone.getDefault().getID();
    }
    public static String getDeviceSystemName()
    {
        return "";
    }
    /**
     * Joins all IDs with commas and no trailing comma: IDs A and B give A,B, and an empty ID list
     * gives an empty string.
     */
    public static String getTimeZoneList()
    {
        String[] temp_timezoneiDs =  TimeZone.getAvailableIDs();
        String timezoneids = "";
        for (int i=0; i< temp_timezoneiDs.length; i++)
        {
            timezoneids = timezoneids.concat(temp_timezoneiDs[i]);
            if (i< temp_timezoneiDs.length-1)
            {
                timezoneids = timezoneids.concat(",");
            }
        }
        return  timezoneids;
    }

    public static  String getDeviceSystemVersion()
    {
        return Build.VERSION.RELEASE;

    }

    public static String getUUID()
    {
        return "";

    }



}
