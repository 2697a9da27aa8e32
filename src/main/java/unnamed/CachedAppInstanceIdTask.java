/*
 * Asks the bound ad service for its cached app instance ID and hands the answer to the receiver.
 * When the task instead completes with no result, the receiver is given null.
 */
package unnamed;

import java.util.Objects;

public final class CachedAppInstanceIdTask extends AdExposureBase {
   public final InstanceIdReceiver callback;
   public final AdContext serviceHolder;

   public CachedAppInstanceIdTask(AdContext serviceHolder, InstanceIdReceiver callback) {
      super(serviceHolder, true);
      this.callback = callback;
      Objects.requireNonNull(serviceHolder);
      this.serviceHolder = serviceHolder;
   }

   /**
    * checkNotNull fails here if the holder currently has no service, so the request is never sent
    * in that case.
    */
   @Override
   public final void execute() {
      ((AdUnitSession) Checks.checkNotNull(this.serviceHolder.getService())).getCachedAppInstanceId(this.callback);
   }

   @Override
   public final void completeWithNull() {
      this.callback.onResult(null);
   }
}
