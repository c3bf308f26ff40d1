package com.google.android.gms.cast;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the cast library's device connection: its state, its listeners and what it holds.
 */
class zzbk {
    /** Connection state: 1 disconnected, 2 connected. */
    int zzz;
    final Set<zzp> zzy = new HashSet<zzp>();
    Object zza;
    com.google.android.gms.cast.internal.zza action;
    com.google.android.gms.cast.internal.zzy request;
    boolean flagA;
    boolean flagB;

    void zzU(Object value) {
        Log.d("zzbk", "zzU " + value);
    }

    /** Cleans up after a failed or ended connection. */
    void zzV() {
        flagA = false;
        flagB = false;
    }

    static void access$2800(zzbk connection, com.google.android.gms.cast.internal.zza action) {
        connection.action = action;
    }

    static void access$2900(zzbk connection, com.google.android.gms.cast.internal.zzy request) {
        connection.request = request;
    }

    static void access$3100(zzbk connection) {
        connection.action = null;
        connection.request = null;
    }

    static void access$3900(zzbk connection, boolean value) {
        connection.flagA = value;
    }

    static void access$4000(zzbk connection, boolean value) {
        connection.flagB = value;
    }
}
