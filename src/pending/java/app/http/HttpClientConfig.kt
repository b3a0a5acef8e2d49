package app.http

import E3.j_2

class HttpClientConfig : j_2() {
    /**
     * One shared initializer; it holds no state.
     */
    val configurator = RequestFlagsInitializer.instance
    val maxAttempts2 = 10
}
