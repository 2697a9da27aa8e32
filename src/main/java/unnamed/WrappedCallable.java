/*
 * A Callable that, on each call, wraps the provider's current value field in a new Wrapper.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class WrappedCallable implements Callable {
    public final Provider source;

    public WrappedCallable(Provider source) {
        this.source = source;
    }

    @Override
    public final Object call() {
        return new Wrapper(this.source.value);
    }
}
