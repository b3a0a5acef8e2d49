/*
 * Wraps a name whose string form looks like Phase('start').
 */
package app.context

class Phase(
    private val name: String
) {
    override fun toString(): String {
        return "Phase('$name')"
    }
}
