package com.google.android.gms.cast;

/**
 * Stand-in for the cast library's connection callback holder: it holds its connection.
 */
class zzbj {
    final zzbk zza;

    zzbj(zzbk connection) {
        this.zza = connection;
    }
}
