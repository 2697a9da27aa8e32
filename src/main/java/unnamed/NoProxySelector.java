/*
 * A ProxySelector that connects every non-null URI directly, answering with a list holding only
 * Proxy.NO_PROXY, and ignores connection failures.
 */
package unnamed;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class NoProxySelector extends ProxySelector {
    public static final NoProxySelector INSTANCE = new NoProxySelector();

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }

    @Override
    public List select(URI uri) {
        if (uri != null) {
            return ImmutableLists.of(Proxy.NO_PROXY);
        }
        // The null return below is reached only if this call returns normally.
        ArgumentChecks.fail("uri must not be null");

        return null;
    }
}
