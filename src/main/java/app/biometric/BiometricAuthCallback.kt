/*
 * Adapts the BiometricPrompt callback to a coroutine continuation that yields a DataWithError. A
 * successful authentication resumes it with SUCCESS. Each group of error codes resumes it with a
 * ContextException whose inner error type names the case and whose message comes from a string
 * resource loaded through controller.fragmentActivity. Errors are delivered through
 * Result.success, so the awaiting coroutine gets a value rather than a thrown exception.
 * onAuthenticationFailed is not overridden, so a single failed match does not resume the
 * continuation.
 */
package app.biometric

import android.content.Context
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricPrompt.AuthenticationCallback as FelicaCallback
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess
import kotlin.coroutines.Continuation

/**
 * A Kotlin continuation may be resumed only once, so after one terminal callback a second one
 * would throw.
 */
class BiometricAuthCallback(
	private val continuation: Continuation<DataWithError<ResultDataWhenSuccess>>,
	private val controller: BiometricAuth
) : FelicaCallback() {

	/**
	 * Every branch reads controller.fragmentActivity, so the controller must already be attached,
	 * and each passes an empty string as the third ContextException argument.
	 */
	override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
		when (errorCode) {
			// Hardware that is absent and hardware that is temporarily unavailable both map to the
			// same HardwareError.
			BiometricPrompt.ERROR_HW_UNAVAILABLE,
			BiometricPrompt.ERROR_HW_NOT_PRESENT -> {
				val context: Context = controller.fragmentActivity
				continuation.resumeWith(
					Result.success(
						DataWithError(
							ContextException(
								context,
								ContextException.HardwareError(context.getString(2131755276)),
								""
							)
						)
					)
				)
			}

			BiometricPrompt.ERROR_TIMEOUT -> {
				val context: Context = controller.fragmentActivity
				continuation.resumeWith(
					Result.success(
						DataWithError(
							ContextException(
								context,
								ContextException.TimeoutError(context.getString(2131755275)),
								""
							)
						)
					)
				)
			}

			// This temporary lockout after too many attempts is kept apart from the permanent
			// lockout below, which has its own error type.
			BiometricPrompt.ERROR_LOCKOUT -> {
				val context: Context = controller.fragmentActivity
				continuation.resumeWith(
					Result.success(
						DataWithError(
							ContextException(
								context,
								ContextException.LockoutError(context.getString(2131755273)),
								""
							)
						)
					)
				)
			}

			BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> {
				val context: Context = controller.fragmentActivity
				continuation.resumeWith(
					Result.success(
						DataWithError(
							ContextException(
								context,
								ContextException.PermanentLockoutError(context.getString(2131755274)),
								""
							)
						)
					)
				)
			}

			// Cancelling the prompt and pressing its negative button give the same CanceledError,
			// so callers cannot tell them apart.
			BiometricPrompt.ERROR_USER_CANCELED,
			BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
				val context: Context = controller.fragmentActivity
				continuation.resumeWith(
					Result.success(
						DataWithError(
							ContextException(
								context,
								ContextException.CanceledError(context.getString(2131755278)),
								""
							)
						)
					)
				)
			}

			// This case is reached when the prompt is shown although no biometrics are enrolled.
			BiometricPrompt.ERROR_NO_BIOMETRICS -> {
				val context: Context = controller.fragmentActivity
				continuation.resumeWith(
					Result.success(
						DataWithError(
							ContextException(
								context,
								ContextException.NoBiometricsError(context.getString(2131755272)),
								""
							)
						)
					)
				)
			}

			else -> {
				// Any code not listed above, such as a system cancel, falls back to OtherError.
				val context: Context = controller.fragmentActivity
				continuation.resumeWith(
					Result.success(
						DataWithError(
							ContextException(
								context,
								ContextException.OtherError(context.getString(2131755277)),
								""
							)
						)
					)
				)
			}
		}
	}

	/**
	 * The authentication result, including any crypto object, is ignored, and only SUCCESS is
	 * passed on.
	 */
	override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
		continuation.resumeWith(
			Result.success(
				DataWithError(ResultDataWhenSuccess.SUCCESS, null)
			)
		)
	}
}
