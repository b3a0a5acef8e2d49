package app.api

import api.ApiCall
import edy.net.request.ApiResponse

/**
 * Receives the reply of a request sent to the app's servers, with the call that produced it (null
 * when the reply did not come from a call, e.g. a stored one).
 */
interface ResponseCallback {
    fun onResponse(call: ApiCall?, response: ApiResponse)
}
