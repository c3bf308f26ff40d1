/*
 * Completion listener for a Task that passes a success or failure message to the service's zzx and
 * reports failures to the callbacks. Both branches end by calling access$4200 with null.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

final class zzag
  implements com.google.android.gms.tasks.OnCompleteListener<Void>
{
  final CastRemoteDisplayLocalService zza;
  
  @Override
  public final void onComplete(Task<Void> task)
  {
    if (!task.isSuccessful())
    {
      this.zza.zzx("Unable to stop the remote display, result unsuccessful");
      // zzf.get() can return null, and the error callback is then skipped.
      CastRemoteDisplayLocalService.Callbacks callbacks = (CastRemoteDisplayLocalService.Callbacks)this.zza.zzf.get();
      if (callbacks != null) {
        callbacks.onRemoteDisplaySessionError(new Status(2202));
      }
    }
    else
    {
      this.zza.zzx("remote display stopped");
    }
    CastRemoteDisplayLocalService.access$4200(this.zza, null);
  }
  
  zzag(CastRemoteDisplayLocalService service)
  {
    this.zza = service;
  }
}
