package com.quaroto.cloudcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Launcher activity hosting the native engine. The engine's screens and logic live in the native
 * library; this class records the launch, keeps AppService running, tracks the ambient light for
 * camera frames and brings up the ring alert for pushes that carry a camera id "c".
 */
public class AppActivity extends Activity implements SensorEventListener
{
    private static String TAG = "AppActivity";

    static {
        System.loadLibrary("cocos2dcpp");
    }

    public static Activity me = null;
    public static boolean active = false;
    public static String regId = null;
    public static int messageCount = 0;
    public static String messageStr = null;

    private static float bright = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        me = this;
        Cocos2dxHelper.init(this);
        // Read by RestartServiceReceiver, in epoch seconds.
        getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
                .putInt("lastAppLaunchTime", (int) (System.currentTimeMillis() / 1000)).apply();
        startService(new Intent(this, AppService.class));
        if (getIntent().getStringExtra("c") != null)
        {
            triggerMessage(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getStringExtra("c") != null)
        {
            triggerMessage(intent);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        active = true;
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light != null)
        {
            sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        active = false;
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        bright = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    /**
     * Brings up the ring alert with the push's message and camera id.
     */
    public void triggerMessage(Intent intent)
    {
        Log.d(TAG, "triggerMessage c: " + intent.getStringExtra("c"));
        Intent ring = new Intent(this, PushUI.class);
        ring.putExtra("message", intent.getStringExtra("message"));
        ring.putExtra("c", intent.getStringExtra("c"));
        startActivity(ring);
    }

    /**
     * The latest ambient light reading, 0 before any.
     */
    public static float getBright()
    {
        return bright;
    }

    /**
     * Audio sessions carry echo cancelling from Android 4.1 on, so the player may share the
     * recorder's session.
     */
    public static boolean chkNewDev()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static native void nativeSendImageData(int width, int height, byte[] data, int bright);

    public static native byte[] nativeReadAudioData();

    public static native byte[] getSoundwaveData();

    public static native void pushRingCameraID(int cameraID);
}
