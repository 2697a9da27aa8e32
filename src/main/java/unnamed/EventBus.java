/*
 * Adds or removes a listener per event class, with an Executor given on subscribe.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface EventBus {
    void subscribe(Class eventClazz, Executor executor, Listener listener);
    void unsubscribe(Class eventClazz, Listener listener);
}
