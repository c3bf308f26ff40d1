/*
 * Broadcast receiver that relaunches AppActivity in a fresh task unless the app was last launched
 * less than two minutes ago. It reads that launch time, in seconds, from the Cocos2dxPrefsFile
 * preferences.
 */
package com.quaroto.cloudcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public class RestartServiceReceiver extends BroadcastReceiver {
    /**
     * getInt throws when the stored value has another type. The stored value is then read raw:
     * strings are parsed, floats truncated and booleans give 1 or 0, and any other type gives 0.
     */
    private int _getIntegerForKey(Context context,String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(
                "Cocos2dxPrefsFile", Context.MODE_PRIVATE);

        try {
            return prefs.getInt(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Map<String, ?> all = prefs.getAll();
        Object ret = all.get(key);

        if (ret instanceof String) {
            return Integer.parseInt(ret.toString());
        } else if (ret instanceof Float) {
            return ((Float) ret).intValue();
        } else if (ret instanceof Boolean) {
            return ((Boolean) ret) ? 1 : 0;
        }

        return 0;
    }

    @Override
    public void onReceive(Context context, Intent arg1) {
        // A missing key yields Integer.MAX_VALUE, which keeps diff below 120 and so skips the
        // restart. Example: now 1,000,000 s and launch 999,950 s give a diff of 50, so the method
        // returns.
        int lastAppLaunchTime=_getIntegerForKey(context,"lastAppLaunchTime",Integer.MAX_VALUE);
        long diff=System.currentTimeMillis()/1000-lastAppLaunchTime;
       if(diff<2*60)
           return;

        Log.d("RestartServiceReceiver", "RestartServiceReceiver onReceive time: "+System.currentTimeMillis()/1000+" : "+lastAppLaunchTime);
       Intent intent=new Intent(context.getApplicationContext(),AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
