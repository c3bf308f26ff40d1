/*
 * Robolectric tests for small runnables and completion listeners that act on a
 * CastRemoteDisplayLocalService or on a connection held by an owner. Each test builds the object
 * under test around the fixtures, runs it once, then checks the fields or listener calls it
 * changed. JUnit creates a new instance for each test method, so the service, connection, owner
 * and call log start fresh every time.
 */
package com.google.android.gms.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CastRunnablesTest {
    /**
     * A real service, built and created through Robolectric, so that stopSelf can be observed
     * through its shadow in the first test.
     */
    private final CastRemoteDisplayLocalService service =
            Robolectric.buildService(CastRemoteDisplayLocalService.class).create().get();
    private final zzbk connection = new zzbk();
    /**
     * The owner wraps this same connection, so runnables built on the owner are expected to change
     * fields that the assertions then read from the connection directly.
     */
    private final zzbj owner = new zzbj(connection);
    /**
     * Records listener callbacks in arrival order, so a test can compare the whole sequence as one
     * string.
     */
    private final List<String> calls = new ArrayList<String>();

    private void listen() {
        // Adds a listener to the connection's zzy list that logs each callback with its code.
        // Tests call this before running the runnables whose notifications they check.
        connection.zzy.add(new zzp() {
            public void zza() { calls.add("connected"); }
            public void zzb(int code) { calls.add("failed " + code); }
            public void zzd(int code) { calls.add("disconnected " + code); }
        });
    }

    @Test
    public void delayedCheckStopsOnlyAServiceThatWasNotStarted() {
        // With zzr set, running zzaa must leave the service going. Once zzr is cleared, the same
        // runnable must make the service stop itself.
        service.zzr = true;
        new zzaa(service).run();
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.zzr = false;
        new zzaa(service).run();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failedStopReportsStatus2202AndEitherWayDropsTheSession() {
        List<Status> errors = new ArrayList<Status>();
        // Callbacks is used here as a functional interface, so each reported Status is appended to
        // errors.
        CastRemoteDisplayLocalService.Callbacks callbacks = errors::add;
        // The service reaches its callbacks through this weak reference. The local variable keeps
        // the referent reachable for the rest of the test.
        service.zzf = new WeakReference<CastRemoteDisplayLocalService.Callbacks>(callbacks);
        service.session = "display";
        // A failed task must report exactly one status, with code 2202, and must null the session.
        new zzag(service).onComplete(Tasks.forException(new Exception("stop failed")));
        assertEquals(2202, errors.get(0).getStatusCode());
        assertNull(service.session);

        service.session = "display";
        // A successful task adds no error, so the count stays at one, but it still clears the
        // session.
        new zzag(service).onComplete(Tasks.<Void>forResult(null));
        assertEquals(1, errors.size());
        assertNull(service.session);
    }

    @Test
    public void connectResultSetsTheStateAndTellsTheListeners() {
        listen();
        // Result code 0 is expected to set zzz to 2 and raise both flags. Code 15 then sets zzz to
        // 1, clears both flags and reaches the listener as a failure carrying 15.
        new zzbd(owner, 0).run();
        assertEquals(2, connection.zzz);
        assertTrue(connection.flagA && connection.flagB);

        new zzbd(owner, 15).run();
        assertEquals(1, connection.zzz);
        assertFalse(connection.flagA || connection.flagB);
        assertEquals("[connected, failed 15]", calls.toString());
    }

    @Test
    public void disconnectClearsTheConnectionAndTellsTheListeners() {
        listen();
        // First sets an action on the connection through the static access$2800 helper, so the
        // test can see the disconnect clear it.
        zzbk.access$2800(connection, new com.google.android.gms.cast.internal.zza());
        // Code 2005 must set zzz to 1, null the action and be passed to the listener unchanged.
        new zzbc(owner, 2005).run();
        assertEquals(1, connection.zzz);
        assertNull(connection.action);
        assertEquals("[disconnected 2005]", calls.toString());
    }

    @Test
    public void deferredCallsHandOnTheirValues() {
        CastRemoteDisplayLocalService.NotificationSettings settings = new CastRemoteDisplayLocalService.NotificationSettings();
        // Each deferred runnable must store the exact object it was built with. assertSame checks
        // identity, not equality.
        new zzad(service, settings).run();
        assertSame(settings, service.notificationSettings);
        com.google.android.gms.cast.internal.zza action = new com.google.android.gms.cast.internal.zza();
        new zzbh(owner, action).run();
        assertSame(action, connection.action);
        com.google.android.gms.cast.internal.zzy request = new com.google.android.gms.cast.internal.zzy();
        new zzbg(owner, request).run();
        assertSame(request, connection.request);
    }
}
