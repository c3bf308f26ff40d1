package com.google.android.gms.cast;

/**
 * Stand-in for the cast library's connection listener, which the library's caller hands in.
 */
interface zzp {
    void zza();

    void zzb(int code);

    void zzd(int code);
}
