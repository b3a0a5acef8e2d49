package event.core;

/**
 * Event without a type or a payload.
 */
public final class Event2<T> {

    /**
     * Fixed text, because this event never carries a type or a payload.
     */
    @Override
    public final String toString() {
        return "Event{type: null, payload: null}";
    }
}
