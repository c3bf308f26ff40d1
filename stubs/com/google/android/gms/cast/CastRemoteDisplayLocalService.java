package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the cast library's remote display service, whose served package holds other
 * classes under these names. Only the members the runnables and listeners in this package use.
 */
public class CastRemoteDisplayLocalService extends Service {
    private static final String TAG = "CastRemoteDisplayLocalService";

    /** Whether the service was started. */
    boolean zzr;
    WeakReference<Callbacks> zzf = new WeakReference<Callbacks>(null);
    NotificationSettings notificationSettings;
    Object session;

    void zzx(String message) {
        Log.d(TAG, message);
    }

    static void access$2400(CastRemoteDisplayLocalService service, String message) {
        Log.e(TAG, message);
    }

    static void access$2700(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }

    static void access$4200(CastRemoteDisplayLocalService service, Object session) {
        service.session = session;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class NotificationSettings {
    }

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status status);
    }
}
