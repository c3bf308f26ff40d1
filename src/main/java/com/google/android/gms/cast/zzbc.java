/*
 * Runnable that, for a stored zzbj and int code, calls access$3100, sets zzz to 1, passes the code
 * to zzd on every zzp in zzy, then calls zzV and zzU.
 */
package com.google.android.gms.cast;

import java.util.Iterator;

final class zzbc
  implements Runnable
{
  private final int zzb;
  private final zzbj zza;
  
  @Override
  public final void run()
  {
    zzbj owner = this.zza;
    int code = this.zzb;
    zzbk.access$3100(owner.zza);
    owner.zza.zzz = 1;
    synchronized (owner.zza.zzy)
    {
      Iterator iterator = owner.zza.zzy.iterator();
      while (iterator.hasNext()) {
        ((zzp)iterator.next()).zzd(code);
      }
    }
    owner.zza.zzV();
    owner.zza.zzU(owner.zza.zza);
  }
  
  zzbc(zzbj owner, int code)
  {
    this.zza = owner;
    this.zzb = code;
  }
}
