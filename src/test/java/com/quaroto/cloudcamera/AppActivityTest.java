/*
 * Robolectric tests of AppActivity: what onCreate stores and starts, how a launch intent with a
 * camera id "c" opens PushUI, and how the light sensor listener follows resume and pause.
 * AppActivity.me, AppActivity.active and the brightness are static, so each test reads them right
 * after its own setup.
 */
package com.quaroto.cloudcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startRecordsLaunchStartsServiceAndTracksForeground() {
        Application app = RuntimeEnvironment.getApplication();
        // The clock is read before setup and again after it, so the stored launch time, in whole
        // seconds, must lie between the two readings even if a second boundary passes in between.
        long before = System.currentTimeMillis() / 1000;
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();

        assertSame(controller.get(), AppActivity.me);
        assertTrue(AppActivity.active);
        int launch = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getInt("lastAppLaunchTime", 0);
        assertTrue(launch >= before && launch <= System.currentTimeMillis() / 1000);
        // The first started service must be AppService. The launch intent has no "c" extra, so
        // triggerMessage never runs and no activity is started.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        controller.pause();
        assertFalse(AppActivity.active);
    }

    @Test
    public void ringPushThatLaunchesTheAppOpensTheRingAlert() {
        // Both extras are copied onto the PushUI intent, but only "c" decides whether the ring
        // alert opens at all.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("message", "motion").putExtra("c", "12");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

        Intent ring = shadowOf(activity).getNextStartedActivity();
        assertEquals(PushUI.class.getName(), ring.getComponent().getClassName());
        assertEquals("12", ring.getStringExtra("c"));
        assertEquals("motion", ring.getStringExtra("message"));
    }

    @Test
    public void brightnessFollowsTheLightSensorWhileResumed() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric registers no light sensor by default. Adding one lets getDefaultSensor find
        // it, so onResume registers the activity as a listener.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {42.5f}).build());
        assertEquals(42.5f, AppActivity.getBright(), 0f);

        controller.pause();
        // Pausing must unregister the activity, so no later readings reach it.
        assertFalse(shadowOf(sensors).hasListener(controller.get()));
    }
}
