/*
 * Tests that DeviceInfo reads the device name, model, system version and time zones from the
 * platform. The name test sets one setting at a time, so each later setting is shown to win: lock
 * screen owner info over the model, the secure Bluetooth name over that, and the system Bluetooth
 * name over all of them.
 */
package com.quaroto.cloudcamera;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void deviceNameTakesTheFirstSetNameThenTheModel() {
        Robolectric.buildActivity(AppActivity.class).setup();
        ContentResolver resolver = AppActivity.me.getContentResolver();
        assertEquals(Build.MODEL, DeviceInfo.getDeviceName());

        Settings.Secure.putString(resolver, "lock_screen_owner_info", "Owner");
        assertEquals("Owner", DeviceInfo.getDeviceName());
        Settings.Secure.putString(resolver, "bluetooth_name", "Porch");
        assertEquals("Porch", DeviceInfo.getDeviceName());
        Settings.System.putString(resolver, "bluetooth_name", "Hall");
        assertEquals("Hall", DeviceInfo.getDeviceName());
    }

    @Test
    public void timeZonesAndVersionComeFromTheSystem() {
        // This changes the default zone for the whole JVM. The expected list is every available
        // id, joined by commas with no spaces.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals("Asia/Tokyo", DeviceInfo.getTimeZone());
        assertEquals(String.join(",", TimeZone.getAvailableIDs()), DeviceInfo.getTimeZoneList());
        assertEquals(Build.MODEL, DeviceInfo.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, DeviceInfo.getDeviceSystemVersion());
    }
}
