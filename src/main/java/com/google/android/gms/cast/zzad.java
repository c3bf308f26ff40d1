/*
 * Runnable that keeps a service and its NotificationSettings from construction and, when run,
 * passes both to the service's access$2700.
 */
package com.google.android.gms.cast;

final class zzad
  implements Runnable
{
  final CastRemoteDisplayLocalService zzb;
  final CastRemoteDisplayLocalService.NotificationSettings zza;
  
  @Override
  public final void run()
  {
    CastRemoteDisplayLocalService.access$2700(this.zzb, this.zza);
  }
  
  zzad(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings)
  {
    this.zzb = service;
    this.zza = settings;
  }
}
