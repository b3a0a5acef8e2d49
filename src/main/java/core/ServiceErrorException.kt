package core

import app.auth.request.ServiceAuthError

/** The sign-in service failed to handle a request (a 5xx answer). */
class ServiceErrorException(cause: Throwable?) :
    ServiceAuthError("The service failed to handle the request", cause)
