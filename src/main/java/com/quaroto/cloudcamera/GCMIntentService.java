/*
 * Turns GCM push intents into alerts for the app's activity. onMessage requires a "message" extra,
 * records it in AppActivity's static counters, optionally downloads the picture named by
 * "imageurl" through getRemoteImage, and then picks one of the two generateNotification overloads.
 * Both overloads branch on the "c" extra. Without it they post a numbered status-bar notification
 * using the shared pushid counter. With it they play the default ringtone through the shared
 * ringer field and hand the message straight to AppActivity. onRegistered only stores the id in
 * AppActivity.regId and logs it; the other callbacks do nothing.
 */
package com.quaroto.cloudcamera;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class GCMIntentService  extends GCMBaseIntentService {
	/**
	 * Set when a "c" message starts ringing; while it is non-null, later "c" messages return at
	 * once without ringing or opening the activity.
	 */
	static Ringtone ringer;
	/**
	 * Running notification id, incremented for each posted notification; it doubles as the
	 * PendingIntent request code and as the source of the id that gets cancelled to keep the tray
	 * short.
	 */
	public static int pushid=0;

	public GCMIntentService() {}

	@Override
	public void onError(Context context, String errorId) {

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return false;

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {

	}

	/**
	 * Fetches and decodes an image over HTTPS with 10-second connect and read timeouts. Any
	 * exception returns null, including the cast failing for a non-https URL. Data that
	 * BitmapFactory cannot decode also yields null. onMessage treats null as a request for the
	 * text-only notification, and the connection is disconnected in every case.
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
	protected void onRegistered(Context context, String registrationId) {
		AppActivity.regId = registrationId;
		Log.d("acmecam", "registrationId="+registrationId);

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Messages without a "message" extra produce no notification at all, even if "c" is set.
		if(intent.getStringExtra("message")==null) return;
		try
		{
			AppActivity.messageCount ++;
		    AppActivity.messageStr = intent.getStringExtra("message");
		}
		catch(Exception ex){}
		String imgUrl = intent.getStringExtra("imageurl");
		if(imgUrl != null)
		{
			try {
				Bitmap bm = getRemoteImage(new URL(imgUrl));
				if(bm==null)
					generateNotification(context, intent);
				else
					generateNotification(context, intent, bm);
			} catch (MalformedURLException e) {
				// A malformed imageurl also falls back to the text notification.
				e.printStackTrace();
				generateNotification(context, intent);
			}
		}else{
			generateNotification(context, intent);
		}
	}
	
	private static void generateNotification(Context context, final Intent intent) {
		String nf = intent.getStringExtra("c");
		if(nf==null){
			pushid ++;
			String message = intent.getStringExtra("message");
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Keeps at most four of these notifications. When pushid reaches 5 it cancels id 1,
			// and at 6 it cancels id 2, so ids pushid-3 through pushid remain.
			if(pushid>4)
				notificationManager.cancel(pushid-4);
			String title = context.getString(R.string.app_name);
			Intent notificationIntent = new Intent(context, AppActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.putExtra("message", intent.getStringExtra("message"));
			// Using pushid as the request code keeps each PendingIntent separate. With a shared
			// code, FLAG_UPDATE_CURRENT would overwrite the earlier one's "message" extra, since
			// extras are not part of PendingIntent matching.
			PendingIntent intent1 = PendingIntent.getActivity(context, pushid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(context)
			.setContentTitle(title)
		    .setContentText(message)
		    .setSmallIcon(R.drawable.ic_notification)
		    .setContentIntent(intent1)
		    .setAutoCancel(true)
		    .build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notificationManager.notify(pushid, notification);
		}else{// "c" extra present: ring and bring the app to the front
			if(ringer!=null) return;
			ringer = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			ringer.play();
			final Intent notificationIntent = new Intent(context.getApplicationContext(), AppActivity.class);
			notificationIntent.putExtra("message", intent.getStringExtra("message"));
			notificationIntent.putExtra("c", intent.getStringExtra("c"));
			// When the activity is active, the intent goes to the running AppActivity.me on its UI
			// thread instead of starting a new activity.
			if(AppActivity.active){
				AppActivity.me.runOnUiThread(new Runnable() {
	                public void run() {
						AppActivity app = (AppActivity) AppActivity.me;
						app.triggerMessage(notificationIntent);
					}
		        });

			}else{
				// Starting an activity from a service context needs NEW_TASK; CLEAR_TASK alongside
				// it makes AppActivity the root of a fresh task.
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(notificationIntent);
			}
		}
	}
	/**
	 * Same flow as the text overload, but bm is shown both as the large icon and as the expanded
	 * big picture.
	 */
	private static void generateNotification(Context context, final Intent intent, Bitmap bm) {
		String nf = intent.getStringExtra("c");
		if(nf==null){
			pushid ++;
			String message = intent.getStringExtra("message");
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if(pushid>4)
				notificationManager.cancel(pushid-4);
			String title = context.getString(R.string.app_name);
			Intent notificationIntent = new Intent(context, AppActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.putExtra("message", intent.getStringExtra("message"));
			PendingIntent intent1 = PendingIntent.getActivity(context, pushid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(context)
				.setLargeIcon(bm)
				.setStyle(
					new Notification.BigPictureStyle()
			    	.bigPicture(bm)      
				)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
			    .setContentText(message)
				.setContentIntent(intent1)
			    .setAutoCancel(true)
			    .build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notificationManager.notify(pushid, notification);
		}else{// "c" extra present: ring and bring the app to the front
			if(ringer!=null) return;
			ringer = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			ringer.play();
			final Intent notificationIntent = new Intent(context.getApplicationContext(), AppActivity.class);
			notificationIntent.putExtra("message", intent.getStringExtra("message"));
			notificationIntent.putExtra("c", intent.getStringExtra("c"));
			if(AppActivity.active){
				AppActivity.me.runOnUiThread(new Runnable() {
	                public void run() {
						AppActivity app = (AppActivity) AppActivity.me;
						app.triggerMessage(notificationIntent);
					}
		        });

			}else{
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(notificationIntent);
			}
		}
	}
}
