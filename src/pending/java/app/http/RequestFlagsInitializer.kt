package app.http

import i8.A_2

class RequestFlagsInitializer : (A_2.a_2) -> Unit {

    override fun invoke(request: A_2.a_2) = with(request) {
        h = false
        i = false
        f = true
    }

    /**
     * Stateless, so one instance serves every request.
     */
    companion object {
        val instance = RequestFlagsInitializer()
    }
}
