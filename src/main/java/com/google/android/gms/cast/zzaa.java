/*
 * Runnable that passes the service's zzr flag to zzx in a message and, when the flag is false,
 * stops the service with stopSelf.
 */
package com.google.android.gms.cast;

final class zzaa
  implements Runnable
{
  final CastRemoteDisplayLocalService zza;
  
  @Override
  public final void run()
  {
    boolean started = this.zza.zzr;
    // 59 is only the builder's starting capacity; the text can grow past it.
    StringBuilder message = new StringBuilder(59);
    message.append("onCreate after delay. The local service been started: ");
    message.append(started);
    this.zza.zzx(message.toString());
    if (!this.zza.zzr)
    {
      CastRemoteDisplayLocalService.access$2400(this.zza, "The local service has not been been started, stopping it");
      this.zza.stopSelf();
    }
  }
  
  zzaa(CastRemoteDisplayLocalService service)
  {
    this.zza = service;
  }
}
