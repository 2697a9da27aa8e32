/*
 * A listener that receives an Event on attach and on detach.
 */
package unnamed;

public interface DeviceEventListener {
    void onAttached(Event event);
    void onDetached(Event event);
}
