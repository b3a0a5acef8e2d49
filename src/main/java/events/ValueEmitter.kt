package events

/**
 * Hands each emitted value to its listeners, in the order they were added.
 */
class ValueEmitter<T> {

    /** Receives the values of a [ValueEmitter]. */
    interface Listener {
        fun onChanged(value: Any?)
    }

    private val listeners = ArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun emit(value: T) {
        for (listener in ArrayList(listeners)) {
            listener.onChanged(value)
        }
    }
}
