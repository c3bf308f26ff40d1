/*
 * Runs a started background service that the system recreates after killing it. When it comes back
 * with a null intent it broadcasts the restart action, and otherwise it only logs. Binding is
 * refused, because onBind returns null.
 */
package com.quaroto.cloudcamera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppService extends Service
{
    private static String TAG = "AppService";
    public AppService()
    {

    }


    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent == null)
        {
            // restarted by the system: ask the receiver to bring the app back
            Log.e(TAG,"onStartCommand restart  $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");

            sendBroadcast(new Intent("com.quaroto.cloudcamera.RESTARTRECEIVER"));
        }
        else {
            Log.e(TAG, "onStartCommand onstart @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
        }
        // START_STICKY makes the system recreate the service with a null intent, and that null
        // intent leads into the broadcast branch above.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "AppService destroyed");
    }
}
