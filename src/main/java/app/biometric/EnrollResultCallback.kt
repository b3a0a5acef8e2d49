/*
 * Resumes the coroutine suspended in BiometricAuth.openEnrollSettings when the settings screen
 * returns.
 */
package app.biometric

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import kotlin.coroutines.resume

/**
 * 指紋登録の画面から戻ると呼ばれる
 */
class EnrollResultCallback(private val controller: BiometricAuth) :
	ActivityResultCallback<ActivityResult> {
	/**
	 * The result code and data are ignored, and activityResultContinuation must already have been
	 * set because it is lateinit.
	 */
	override fun onActivityResult(result: ActivityResult) {
		// 指紋登録画面の起動時に保持したContinuationに処理を戻す
		controller.activityResultContinuation.resume(Unit)
	}
}
