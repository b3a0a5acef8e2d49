package core

import app.auth.request.ServiceAuthError

/** The sign-in service answered an artifact request without some of the artifact types asked for. */
class UnsupportedArtifactException(message: String, cause: Throwable?) : ServiceAuthError(message, cause)
