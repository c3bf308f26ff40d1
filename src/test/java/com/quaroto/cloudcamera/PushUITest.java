/*
 * Hands each GCM intent to the matching subclass callback.
 */
package com.quaroto.cloudcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PushUITest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void media() {
        // Gives every data source a 1000 ms duration with no preparation delay, so
        // ShadowMediaPlayer accepts the sound the prompt plays instead of rejecting it as unknown.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private PushUI show() {
        Intent intent = new Intent(app, PushUI.class).putExtra("message", "Front door").putExtra("c", "7");
        return Robolectric.buildActivity(PushUI.class, intent).setup().get();
    }

    /**
     * The button is a child index in relativeLayout: these tests use 0 as OK and 1 as cancel.
     */
    private static void tap(PushUI ui, int button) {
        ((ViewGroup) ui.findViewById(R.id.relativeLayout)).getChildAt(button).performClick();
    }

    @Test
    public void okHandsTheCameraToTheAppAndStopsRinging() {
        // Sets up AppActivity first, so the OK tap runs while the app's activity already exists.
        Robolectric.buildActivity(AppActivity.class).setup();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        PushUI ui = show();
        // The expected URI is built from the package name and the raw resource id of bing.
        assertEquals("android.resource://com.quaroto.cloudcamera/" + R.raw.bing, ui.ringer.getUri().toString());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        tap(ui, 0);
        assertTrue(ui.isFinishing());
        assertFalse(shadowOf(vibrator).isVibrating());
        // Idling to 31 seconds passes the 30-second timeout, so a notification would show if the
        // OK tap had not cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(0, notifications.size());
    }

    @Test
    public void cancelClosesWithoutANotification() {
        PushUI ui = show();
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        tap(ui, 1);
        assertTrue(ui.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(0, notifications.size());
    }

    @Test
    public void thirtySecondsWithoutATapTurnIntoANotification() {
        PushUI ui = show();
        // After 29 seconds the prompt is still open; one more second reaches exactly 30 and closes
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(ui.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ui.isFinishing());
        // Index 0 is the single notification; its text comes from the "message" extra and its
        // title is fixed.
        Notification notification = notifications.getNotification(0);
        assertEquals("Front door", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Cloud Camera", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
