/*
 * Adds a listener paired with an Executor; removal takes an EventCallback.
 */
package event.core;

import callback.EventCallback;

import java.util.concurrent.Executor;

public interface EventSource {

    void addListener(Executor executor, EventListener2 listener);
    void removeListener(EventCallback eventCallback);
}
