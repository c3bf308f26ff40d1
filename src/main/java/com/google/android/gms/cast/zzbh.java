/*
 * Runnable that keeps a zzbj and an internal zza action and, when run, passes the action with the
 * zzbj's zza to access$2800.
 */
package com.google.android.gms.cast;

final class zzbh
  implements Runnable
{
  private final com.google.android.gms.cast.internal.zza zzb;
  private final zzbj zza;
  
  @Override
  public final void run()
  {
    zzbj owner = this.zza;
    com.google.android.gms.cast.internal.zza action = this.zzb;
    zzbk.access$2800(owner.zza, action);
  }
  
  zzbh(zzbj owner, com.google.android.gms.cast.internal.zza action)
  {
    this.zza = owner;
    this.zzb = action;
  }
}
