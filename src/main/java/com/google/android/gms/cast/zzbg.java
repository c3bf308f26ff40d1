/*
 * Runnable that keeps a zzbj and an internal zzy request and, when run, passes the request with
 * the zzbj's zza to access$2900.
 */
package com.google.android.gms.cast;

final class zzbg
  implements Runnable
{
  private final com.google.android.gms.cast.internal.zzy zzb;
  private final zzbj zza;
  
  @Override
  public final void run()
  {
    zzbj owner = this.zza;
    com.google.android.gms.cast.internal.zzy request = this.zzb;
    zzbk.access$2900(owner.zza, request);
  }
  
  zzbg(zzbj owner, com.google.android.gms.cast.internal.zzy request)
  {
    this.zza = owner;
    this.zzb = request;
  }
}
