/*
 * Handles Firebase Cloud Messaging for the app. onNewToken saves the registration token, and
 * onMessageReceived reads the data payload, optionally downloads an image and calls one of two
 * generateNotification overloads. Those overloads split on the "c" key. Without it they pick a
 * sound from the "type" key, play it through the shared pushSoundPlayer, and post a notification
 * on the alert channel from getAlertChannelID. With it they ring the default ringtone via the
 * shared ringer and pass the message to AppActivity. pushid, ringer and pushSoundPlayer are
 * static, so their state carries over between messages and service instances.
 */
package com.quaroto.cloudcamera;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    
	static String TAG = "MyFirebaseMessagingService";
	
	/**
	 * While set, later "c" messages return immediately without ringing or opening the activity.
	 */
	static Ringtone ringer;
	/**
	 * Holds the last notification sound started. Each new notification stops it if it is still
	 * playing before replacing it, so two sounds never overlap.
	 */
	static Ringtone pushSoundPlayer;
	/**
	 * Incremented for each posted notification. It serves as the notification id, so each message
	 * gets its own tray entry, and as the PendingIntent request code.
	 */
	public static int pushid=0;
    public MyFirebaseMessagingService() {}
    
    
    @Override
    public void onNewToken(String token) {
        // The token is kept in AppActivity.regId for the running app and is also persisted through
        // Cocos2dxHelper under "push_token".
        AppActivity.regId = token;
        Cocos2dxHelper.setStringForKey("push_token", token);
        Log.d("acmecam", "FCM registration onNew token: " + token);
    }
    
	
    
    /**
     * Downloads and decodes an image over HTTPS with 10-second connect and read timeouts. Any
     * exception, including a non-https URL failing the cast, returns null, as does undecodable
     * data; the connection is disconnected in every case.
     */
    public Bitmap getRemoteImage(final URL aURL) {
		HttpsURLConnection conn = null;
		try {
			conn= (HttpsURLConnection)aURL.openConnection();
			conn.setConnectTimeout(10000); 
			conn.setReadTimeout(10000);
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			Bitmap bm = BitmapFactory.decodeStream(bis);
			bis.close();
			return bm;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
    
    

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        
        String strC = null;
        String strMessage= null;
        String strImage= null;
        
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
        	Map<String, String> strMap = remoteMessage.getData();
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            
            // "c" is read before the "fcm" check, but a payload lacking "fcm" still returns here
            // with no notification or ring, even when "c" is present.
            if (strMap.containsKey("c")) {
            	strC = strMap.get("c");
                Log.d(TAG, "c: " + strC);
            } 
            Log.d(TAG, "strMap.containsKey(c)");
            if (strMap.containsKey("fcm")==false) { 
            	Log.d(TAG, "!strMap.containsKey(fcm)");
            	return;
            }
            
        	Log.d(TAG, "strMap.containsKey(fcm)");
            if (strMap.containsKey("message")) {
            	strMessage = strMap.get("message");
                Log.d(TAG, "message: " + strMessage);
            } 
            if (strMap.containsKey("imageurl")) {
            	strImage = strMap.get("imageurl");
                Log.d(TAG, "imageurl: " + strImage);
            } 
            Log.d(TAG, "strMap.containsKey(imageurl)");
            
            // Every data entry is copied into this Bundle, which becomes the tapped notification's
            // extras; generateNotification also reads "type" from it.
            Bundle data = new Bundle();
            for (String key : strMap.keySet()) {
                data.putString(key, strMap.get(key));
            }
            
            if(strImage != null)
    		{	Log.d(TAG, "imageurl != null");
    			
    			try {
    				Bitmap bm = getRemoteImage(new URL(strImage));
    				// A null bitmap means the download or decode failed, so the text-only
    				// notification is posted instead.
    				if(bm==null)
    					generateNotification(strC, strMessage, data);
    				else
    					generateNotification(strC, strMessage, bm, data);
    			} catch (MalformedURLException e) {
    				// A malformed imageurl also falls back to the text notification.
    				e.printStackTrace();
    				generateNotification(strC, strMessage, data);
    			}
    		}else{
    			Log.d(TAG, "imageurl == null");
    			
    			generateNotification(strC, strMessage, data);
    		}
        }
    }
    
    
    
    /**
     * Returns the same fixed channel id on every Android version. The channel itself, named
     * "Alert" with IMPORTANCE_HIGH, exists only on Android O and later, which is also the only
     * case where callers pass the id to setChannelId.
     */
    private String getAlertChannelID() {
        String strAlertChannelID = "com.youipcams.channel.alert";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Create the alert channel once if it does not exist yet.

            if (notificationManager.getNotificationChannel(strAlertChannelID) == null) {

                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                NotificationChannel notificationChannel = new NotificationChannel(
                		strAlertChannelID, "Alert", importance);
                notificationChannel.setDescription("Alert Messsage");
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        return strAlertChannelID;
    }
    
    
    
    
    private void generateNotification(String strC, String strMessage, Bundle bundle) {
    	
		if(strC==null){
			pushid ++;
			
			Log.d(TAG, "strC == null");
			
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			String title = getString(R.string.app_name);
			Intent notificationIntent = new Intent(this, AppActivity.class);
			// SINGLE_TOP means a tap while AppActivity is already at the top of its task delivers
			// this intent to that instance rather than creating a new one.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.putExtras(bundle);
			notificationIntent.setAction("android.intent.action.MAIN");
			notificationIntent.addCategory("android.intent.category.LAUNCHER");
			
			String type = notificationIntent.getStringExtra("type");
			// A missing "type" is treated as "alert", which falls through to the system default
			// notification sound below.
			if(type==null) type = "alert";
			
			
			Uri sound;
			if(type.equals("phone")) 
				sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.phone);
			else if(type.equals("alarm")) 
				sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarm);
			else if(type.equals("bell")) 
				sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bell);
			else
				sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						
			if( pushSoundPlayer != null ) {
				if(pushSoundPlayer.isPlaying())
					pushSoundPlayer.stop();
			}
			
			Log.d(TAG, type);
			
			// While the activity is in the foreground, the chosen custom sound is replaced by the
			// default notification sound.
			if(AppActivity.active){
				Log.d(TAG, "in foreground");
				
				sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			
			pushSoundPlayer = RingtoneManager.getRingtone(this, sound);
			pushSoundPlayer.setLooping(false);
			pushSoundPlayer.play();
			Log.d(TAG, "play " + sound.toString() );
			
			// A distinct request code per message keeps each PendingIntent's extras from being
			// overwritten by FLAG_UPDATE_CURRENT for a later message.
			PendingIntent intent1 = PendingIntent.getActivity(this, pushid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(getApplicationContext())
			.setContentTitle(title)
		    .setContentText(strMessage)
		    .setSmallIcon(R.drawable.ic_notification)
		    .setContentIntent(intent1)
		    .setAutoCancel(true);
			// setColor is only called from Lollipop onward and sets the notification's accent
			// colour.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setColor(getResources().getColor(R.color.lens_blue));
		    }
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder.setChannelId(getAlertChannelID());
		    }
			
			Notification notification = builder.build();
			// Assigning DEFAULT_ALL discards any other default bits and, before Android O, also
			// asks the system for its default sound, vibration and lights.
			notification.defaults = Notification.DEFAULT_ALL;
			Log.d(TAG, "notify");
			notificationManager.notify(pushid, notification);
		}else{// "c" present: ring and bring the app to the front
			if(ringer!=null) return;
			ringer = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			ringer.play();
			final Intent notificationIntent = new Intent(getApplicationContext(), AppActivity.class);
			notificationIntent.putExtra("message", strMessage);
			notificationIntent.putExtra("c", strC);
			// triggerMessage is posted to the activity's UI thread because this messaging callback
			// does not run on it.
			if(AppActivity.active){
				AppActivity.me.runOnUiThread(new Runnable() {
	                public void run() {
						AppActivity app = (AppActivity) AppActivity.me;
						app.triggerMessage(notificationIntent);
					}
		        });

			}else{
				// Starting an activity from a service requires NEW_TASK; CLEAR_TASK with it clears
				// any existing task so AppActivity becomes its root.
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(notificationIntent);
			}
		}
	}
    
    
    
    /**
     * Same flow as the text overload, but bm is shown as the large icon and the expanded big
     * picture. Its intent carries the payload extras without the launcher action and category.
     */
    private void generateNotification(String strC, String strMessage, Bitmap bm, Bundle bundle) {
		if(strC==null){
			pushid ++;
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			String title = getString(R.string.app_name);
			Intent notificationIntent = new Intent(this, AppActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.putExtras(bundle);
			
			String type = notificationIntent.getStringExtra("type");
			if(type==null) type = "alert";
			
			Uri sound;
			if(type.equals("phone")) 
				sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.phone);
			else if(type.equals("alarm")) 
				sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarm);
			else if(type.equals("bell")) 
				sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bell);
			else
				sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			if( pushSoundPlayer != null ) {
				if(pushSoundPlayer.isPlaying())
					pushSoundPlayer.stop();
			}
			
			if(AppActivity.active){
				sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			
			pushSoundPlayer = RingtoneManager.getRingtone(this, sound);
			pushSoundPlayer.setLooping(false);
			pushSoundPlayer.play();
			PendingIntent intent1 = PendingIntent.getActivity(this, pushid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(this)
				.setLargeIcon(bm)
				.setStyle(
					new Notification.BigPictureStyle()
			    	.bigPicture(bm)      
				)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
			    .setContentText(strMessage)
				.setContentIntent(intent1)
			    .setAutoCancel(true);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setColor(getResources().getColor(R.color.lens_blue));
		    }
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder.setChannelId(getAlertChannelID());
		    }
			
			Notification notification = builder.build();
			
			notification.defaults |= Notification.DEFAULT_ALL;
			notificationManager.notify(pushid, notification);
		}else{// "c" present: ring and bring the app to the front
			if(ringer!=null) return;
			ringer = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			ringer.play();
			final Intent notificationIntent = new Intent(getApplicationContext(), AppActivity.class);
			notificationIntent.putExtra("message", strMessage);
			notificationIntent.putExtra("c", strC);
			if(AppActivity.active){
				AppActivity.me.runOnUiThread(new Runnable() {
	                public void run() {
						AppActivity app = (AppActivity) AppActivity.me;
						app.triggerMessage(notificationIntent);
					}
		        });

			}else{
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(notificationIntent);
			}
		}
	}
	
}
