package com.quaroto.cloudcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its Android host here, as the launcher does, and prints what
 * started. Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("AppActivity started: me=" + (AppActivity.me == activity) + ", active=" + AppActivity.active);
        System.out.println("Service started: " + (service == null ? "none" : service.getComponent().getClassName()));
        System.out.println("lastAppLaunchTime: " + app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
                .getInt("lastAppLaunchTime", 0));
    }
}
