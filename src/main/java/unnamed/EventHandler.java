/*
 * Callback that receives a typed event and its data from a MediaSource.
 */
package unnamed;

public interface EventHandler {

    void onEvent(MediaSource source, String eventType, Object eventData);
}
