/*
 * Keeps a single shared table of named callbacks.
 */
package endpoint

/** Runs what a module registered under a name, so modules call each other without knowing one another. */
class ChatEndpoints private constructor() {
    private val endpoints = HashMap<String, (Any?) -> Any?>()

    fun register(name: String, endpoint: (Any?) -> Any?) {
        // A second registration under the same name replaces the first.
        endpoints[name] = endpoint
    }

    /**
     * An unknown name runs nothing and returns null.
     */
    fun invoke(name: String, param: Any?): Any? = endpoints[name]?.invoke(param)

    companion object {
        private val instance = ChatEndpoints()

        fun getInstance() = instance
    }
}
