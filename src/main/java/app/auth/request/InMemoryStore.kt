/*
 * Implements KeyValueStore with a HashMap held only in memory, so entries last as long as the
 * instance.
 */
package app.auth.request

internal class InMemoryStore : KeyValueStore {
    private val map = HashMap<String, String>()

    override fun get(key: String): String? {
        return map[key]
    }

    override fun keys(): Set<String> {
        // Returns a copy, so later puts or removes do not change a set already handed out.
        return map.keys.toSet()
    }

    override fun put(key: String, value: String) {
        map[key] = value
    }

    override fun remove(key: String) {
        map.remove(key)
    }

    override fun clear() {
        map.clear()
    }
}
