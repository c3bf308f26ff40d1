/*
 * Full-screen alert for a push message. onCreate plays a bundled sound, vibrates in a loop when
 * the ringer is not in normal mode, shows the alert over the lock screen and schedules a 30-second
 * timeout. The OK button, Cancel and Back stop the sound, the vibration and the timeout. OK also
 * hands the camera number from the "c" extra to AppActivity when its static instance exists. If
 * nobody answers, the timeout stops sound and vibration, posts a notification with the "message"
 * extra and closes the alert.
 */
package com.quaroto.cloudcamera;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class PushUI extends Activity  {

    String TAG="PushUI";
    Ringtone ringer=null;
    Vibrator vibrator=null;
    /**
     * Bound to the looper of the thread that builds the activity; once stopDelay nulls it, no
     * timeout can be pending.
     */
    Handler handler=new Handler();
    Runnable runnable=null;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pushui);



        toggleHideyBar();
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            RelativeLayout r=(RelativeLayout)findViewById(R.id.relativeLayout);
        }

        {
            // Builds a resource URI for the raw bing sound so RingtoneManager can play it like a
            // ringtone.
            Uri ringURI=Uri.parse("android.resource://"  + getPackageName() + "/" + R.raw.bing);
            ringer=RingtoneManager.getRingtone(getBaseContext(), ringURI);
            ringer.play();
        }


        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(audio.getRingerMode()!= AudioManager.RINGER_MODE_NORMAL)
        {
            vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            // With repeat index 0 the pattern loops from its start (wait 100 ms, vibrate 1 s,
            // pause 1 s) until stopVibrate calls cancel().
            long[] pattern = {
                    100,    //delay
                    1000,   //vibrate
                    1000,   //sleep
            };
            vibrator.vibrate(pattern, 0);
        }
        // Lets the alert wake the screen and appear over the keyguard, and keeps the screen on
        // while it is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        // Timeout path: with no button pressed within 30*1000 ms, the alert turns itself into a
        // notification and closes.
        runnable=new Runnable(){

            @Override
            public void run() {
                stopRing();
                stopVibrate();
                saveAsNotification();
                finish();
            }
        };
        handler.postDelayed(runnable,30*1000);

    }

    public void okClick(View v){
        stopRing();
        stopVibrate();
        stopDelay();
        if(AppActivity.me!=null){
            AppActivity.me.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            String cs=getIntent().getStringExtra("c");
            // A missing or non-numeric "c" extra makes parseInt throw before finish() runs.
            int camera=Integer.parseInt(cs);
            // finish() comes first, so this alert is already closing when the camera number is
            // passed on.
            finish();
            AppActivity.pushRingCameraID(camera);

        }else{
            finish();

        }
    }
    public void cancelClick(View v){
        stopRing();
        stopVibrate();
        stopDelay();
        finish();
    }

    /**
     * Back closes the alert the same way as Cancel.
     */
    @Override
    public void onBackPressed(){
        cancelClick(null);
    }

    private void stopRing(){
        // Each field is nulled after stop, so a second call does nothing.
        if(ringer!=null){
            ringer.stop();
            ringer=null;
        }
        // Also silences the ringtones kept in the FCM and GCM services' static fields, so whichever
        // side started a sound gets stopped.
        if(MyFirebaseMessagingService.ringer!=null){
            MyFirebaseMessagingService.ringer.stop();
            MyFirebaseMessagingService.ringer=null;
        }
        if(GCMIntentService.ringer!=null){
            GCMIntentService.ringer.stop();
            GCMIntentService.ringer=null;
        }

    }
    private void stopVibrate(){
        if(vibrator!=null){
            vibrator.cancel();
            vibrator=null;
        }
    }
    private void stopDelay(){
        // Removing the pending runnable keeps the timeout from posting a notification or calling
        // finish again after a button press.
        if(handler!=null&&runnable!=null)
            handler.removeCallbacks(runnable);
        handler=null;
        runnable=null;
    }
    /**
     * Uses notification id 0 and request code 0 with FLAG_UPDATE_CURRENT, so a newer timed-out
     * alert replaces the older notification and its extras. Tapping it opens AppActivity with the
     * message, and FLAG_AUTO_CANCEL then removes it.
     */
    private void saveAsNotification(){
        Context context=getBaseContext();
        Intent arg=getIntent();
        String message=arg.getStringExtra("message");
        NotificationManager notifManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, AppActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        notificationIntent.putExtra("message",arg.getStringExtra("message"));
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification  notification=new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(intent).build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notifManager.notify(0, notification);
    }

    /**
     * XOR flips the hide-navigation and immersive-sticky bits, so a second call restores the first
     * state. For example, visibility 0 becomes HIDE_NAVIGATION | IMMERSIVE_STICKY on API 18 or
     * newer.
     */
    public void toggleHideyBar() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        // The sticky bit is already set when OR-ing it in changes nothing; this only picks the log
        // text.
        boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            Log.i(TAG, "Turning immersive mode mode off. ");
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");
        }

        // Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }


}
