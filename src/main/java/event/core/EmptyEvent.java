package event.core;

/**
 * Event without a type or a payload.
 */
public final class EmptyEvent<T> {

    /**
     * Fixed text, because this event never carries a type or a payload.
     */
    @Override
    public final String toString() {
        return "Event{type: null, payload: null}";
    }
}
