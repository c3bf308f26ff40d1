/*
 * Robolectric tests of MyFirebaseMessagingService: notifications only for data carrying "fcm", the
 * sound chosen by "type", falling back to text when a picture cannot be loaded, ringing and the
 * ring alert for a camera id "c", and storing a new token. Messages go through handleIntent as
 * receive intents on one service, which is created fresh before each test.
 */
package com.quaroto.cloudcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Static, so ids keep rising across tests. The messaging library drops a message whose id it
     * has already seen, so every push needs a fresh id.
     */
    private static int messageId = 0;
    private final Application app = RuntimeEnvironment.getApplication();
    private MyFirebaseMessagingService service;

    @Before
    public void create() {
        // Every media source gets a 1000 ms duration and no preparation delay, so ringtones can
        // prepare without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MyFirebaseMessagingService.ringer = null;
        AppActivity.active = false;
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private void push(String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m" + (++messageId));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.handleIntent(intent);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Reads the Ringtone kept in pushSoundPlayer to learn which sound the last notification used.
     */
    private Uri pushSound() {
        return MyFirebaseMessagingService.pushSoundPlayer.getUri();
    }

    @Test
    public void fcmMessagePostsANotificationWithTheSoundItsTypeNames() {
        // The types phone, bell and alarm map to raw resources of the same names, addressed as
        // android.resource URIs by resource id. With no type, the default notification sound is
        // used. Each of the four pushes posts its own notification.
        push("fcm", "1", "message", "Motion at door", "type", "phone");
        Notification notification = notifications().get(0);
        assertEquals("Cloud Camera", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motion at door", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification is tinted with lens_blue and posted to the alert channel.
        assertEquals(app.getColor(R.color.lens_blue), notification.color);
        assertEquals("com.youipcams.channel.alert", notification.getChannelId());
        assertEquals("android.resource://com.quaroto.cloudcamera/" + R.raw.phone, pushSound().toString());

        push("fcm", "1", "message", "b", "type", "bell");
        assertEquals("android.resource://com.quaroto.cloudcamera/" + R.raw.bell, pushSound().toString());
        push("fcm", "1", "message", "a", "type", "alarm");
        assertEquals("android.resource://com.quaroto.cloudcamera/" + R.raw.alarm, pushSound().toString());
        push("fcm", "1", "message", "d");
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), pushSound());
        assertEquals(4, notifications().size());
    }

    @Test
    public void unreachableOrMalformedPictureFallsBackToTextAndNonFcmIsDropped() {
        // Without the "fcm" key the message is dropped and nothing is posted.
        push("message", "no fcm key");
        assertEquals(0, notifications().size());
        // A malformed address and an unreachable one both fall back to a plain text notification.
        // The second of these lands at index 1.
        push("fcm", "1", "message", "bad url", "imageurl", "not a url");
        assertEquals("bad url", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        push("fcm", "1", "message", "Snapshot", "imageurl", "https://localhost:1/snap.jpg");
        assertEquals("Snapshot", notifications().get(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void ringPushRingsAndBringsUpTheRingAlert() {
        push("fcm", "1", "message", "Ring", "c", "3");
        // A ring push plays the default ringtone and launches AppActivity with "c" instead of
        // posting a notification.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), MyFirebaseMessagingService.ringer.getUri());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("3", launch.getStringExtra("c"));
        assertEquals(0, notifications().size());

        // Clearing the ringer lets the next ring through. With an activity set up and resumed, the
        // ring alert for "c" 4 is expected to be started from that activity once the main looper
        // has run the work that was posted.
        MyFirebaseMessagingService.ringer = null;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        push("fcm", "1", "message", "Ring", "c", "4");
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = shadowOf(activity).getNextStartedActivity();
        assertEquals(PushUI.class.getName(), ring.getComponent().getClassName());
        assertEquals("4", ring.getStringExtra("c"));
    }

    @Test
    public void newTokenIsKept() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // A new token is copied to AppActivity.regId and saved as push_token in the same
        // preferences file that AppActivity uses.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"));
        assertEquals("tok-1", AppActivity.regId);
        assertEquals("tok-1", app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString("push_token", null));
    }
}
