/*
 * Creates a fresh HttpClientConfig per build, lets the block change it, then passes it to d_2.
 */
package app.http

import B3.`b_2$a`
import F3.d_2

class HttpClientBuilder {

    fun build(block: `b_2$a`): d_2 {
        val config = HttpClientConfig()
        block.invoke(config)
        return d_2(config)
    }

    companion object {
        val instance = HttpClientBuilder()
    }
}
