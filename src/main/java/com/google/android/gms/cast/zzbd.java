/*
 * Runnable that branches on a stored code. With 0 it sets zzz to 2, calls two access methods with
 * true and calls zza on every zzp in zzy. With any other code it sets zzz to 1, passes the code to
 * zzb on each zzp and calls zzV.
 */
package com.google.android.gms.cast;

import java.util.Iterator;

final class zzbd
  implements Runnable
{
  private final int zzb;
  private final zzbj zza;
  
  @Override
  public final void run()
  {
    zzbj owner = this.zza;
    int code = this.zzb;
    if (code == 0)
    {
      owner.zza.zzz = 2;
      zzbk.access$3900(owner.zza, true);
      zzbk.access$4000(owner.zza, true);
      synchronized (owner.zza.zzy)
      {
        Iterator connectedIterator = owner.zza.zzy.iterator();
        while (connectedIterator.hasNext()) {
          ((zzp)connectedIterator.next()).zza();
        }
      }
      return;
    }
    owner.zza.zzz = 1;
    synchronized (owner.zza.zzy)
    {
      Iterator failedIterator = owner.zza.zzy.iterator();
      while (failedIterator.hasNext()) {
        ((zzp)failedIterator.next()).zzb(code);
      }
    }
    owner.zza.zzV();
  }
  
  zzbd(zzbj owner, int code)
  {
    this.zza = owner;
    this.zzb = code;
  }
}
