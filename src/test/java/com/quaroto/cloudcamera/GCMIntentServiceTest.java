/*
 * Robolectric tests of GCMIntentService: notifications for plain messages, ringing and launching
 * the app for messages with a camera id "c", and keeping the registration id. Static state in
 * GCMIntentService and AppActivity persists between tests, so reset clears the push id, the ringer
 * and the foreground flag before each one.
 */
package com.quaroto.cloudcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void reset() {
        // Gives every media source a 1000 ms duration and no preparation delay, so the ringtone's
        // player can prepare without a real sound file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        GCMIntentService.pushid = 0;
        GCMIntentService.ringer = null;
        AppActivity.active = false;
    }

    private static void deliver(Intent intent) {
        // Handles the intent synchronously on a newly created service. Only static state carries
        // over from earlier deliveries.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    /**
     * The arguments must come in key/value pairs, and each pair becomes a String extra on a
     * receive intent.
     */
    private static void message(String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        deliver(intent);
    }

    @Test
    public void messagesPostNotificationsKeepingAtMostFour() {
        message("message", "Motion 1");
        // Notification ids follow the push counter, so the first message is posted as id 1.
        Notification first = notifications.getNotification(1);
        assertEquals("Cloud Camera", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motion 1", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Motion 1", AppActivity.messageStr);

        for (int i = 2; i <= 5; i++) {
            // Messages 2 to 5 carry an unreachable picture address and still post. With the empty
            // message, that makes six deliveries, of which four notifications remain: id 1 is gone
            // and id 5 holds the last text.
            message("message", "Motion " + i, "imageurl", "https://localhost:1/snap.jpg");
        }
        message();
        assertEquals(4, notifications.size());
        assertNull(notifications.getNotification(1));
        assertEquals("Motion 5", notifications.getNotification(5).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void ringMessageRingsOnceAndLaunchesTheApp() {
        // A ring message sets the ringer and, while the app is not in front, starts AppActivity in
        // a new task with "c" attached.
        message("message", "Ring", "c", "9");
        assertNotNull(GCMIntentService.ringer);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("9", launch.getStringExtra("c"));
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Repeating the ring while the ringer is set launches nothing and posts no notification.
        message("message", "Ring", "c", "9");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, notifications.size());

        Ringtone first = GCMIntentService.ringer;
        assertTrue(first.hasLocalPlayer());
        // Opens the app with the launch intent, then opens PushUI from the intent the app starts.
        // Clicking the second child of relativeLayout must release the ringtone's player, after
        // which a ring with "c" 6 launches the app again.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        PushUI ui = Robolectric.buildActivity(PushUI.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((ViewGroup) ui.findViewById(R.id.relativeLayout)).getChildAt(1).performClick();
        assertFalse(first.hasLocalPlayer());
        message("message", "Ring", "c", "6");
        assertEquals("6", shadowOf(app).getNextStartedActivity().getStringExtra("c"));
    }

    @Test
    public void registrationIdIsKept() {
        // The registration_id extra ends up in AppActivity.regId.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-7"));
        assertEquals("reg-7", AppActivity.regId);
    }
}
