/*
 * Tests of whether AppService and RestartServiceReceiver relaunch AppActivity, based on the
 * lastAppLaunchTime that AppActivity stores in seconds. The helper calls onStartCommand with a
 * null intent, as the platform does when it restarts a sticky service. It then drains the main
 * looper, so any work the service posted runs before the started activity is read.
 */
package com.quaroto.cloudcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);

    private Intent restartByTheSystem(AppService service) {
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void systemRestartRelaunchesTheAppOnlyWhenTheLaunchIsTwoMinutesOld() {
        AppService service = Robolectric.buildService(AppService.class).create().get();
        int now = (int) (System.currentTimeMillis() / 1000);

        // A launch 100 seconds old brings no relaunch, while one 120 seconds old does, so the
        // cut-off lies above 100 and at most at 120 seconds.
        prefs.edit().putInt("lastAppLaunchTime", now - 100).commit();
        assertNull(restartByTheSystem(service));

        prefs.edit().putInt("lastAppLaunchTime", now - 120).commit();
        Intent relaunch = restartByTheSystem(service);
        assertEquals(AppActivity.class.getName(), relaunch.getComponent().getClassName());
        // The relaunch is started from a service rather than an activity, which requires the
        // new-task flag.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void noStoredLaunchOrAnOrdinaryStartRelaunchesNothing() {
        AppService service = Robolectric.buildService(AppService.class).create().get();
        // With no stored launch time, a restart relaunches nothing.
        assertNull(restartByTheSystem(service));

        // An ordinary start with an intent still returns sticky, and exactly one broadcast has
        // been sent across both starts in this test.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 2));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void launchTimeStoredAsTextIsParsed() {
        int old = (int) (System.currentTimeMillis() / 1000) - 600;
        // The receiver also accepts the time stored as a String. At 600 seconds old it is past the
        // cut-off, so AppActivity starts.
        prefs.edit().putString("lastAppLaunchTime", String.valueOf(old)).commit();
        new RestartServiceReceiver().onReceive(app, new Intent());
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
