/*
 * Wraps a RemoteWrapperApi so that getWrappedThis never throws RemoteException. A failed remote
 * call is logged under the DiscoveryManager tag and becomes null.
 */
package unnamed;

import android.os.RemoteException;

public final class DiscoveryRemoteWrapper {
    public static final TagLogger logger = new TagLogger("DiscoveryManager");

    public final RemoteWrapperApi wrapped;

    public DiscoveryRemoteWrapper(RemoteWrapperApi remoteWrapperApi) {
        this.wrapped = remoteWrapperApi;
    }

    public final WrappedThis getWrappedThis() {
        try {
            return wrapped.getWrappedThis();
        } catch (RemoteException remoteException) {
            logger.error(
                    remoteException, "Unable to call %s on %s.", "getWrappedThis", RemoteWrapperApi.class.getSimpleName());
            // Callers must treat null as a failed remote call.
            return null;
        }
    }
}
