/*
 * Wraps BiometricManager and the system enrollment settings screen for one FragmentActivity.
 * attach must run before that activity is STARTED, because it registers the activity-result
 * launcher whose callback is an EnrollResultCallback. checkStatus and openEnrollSettings throw
 * until attach has finished. openEnrollSettings suspends its caller and keeps the continuation in
 * activityResultContinuation, and the callback resumes it when the settings screen returns.
 * BiometricAuthCallback also reads fragmentActivity to load its messages.
 */
package app.biometric

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

/**
 * 生体認証の利用可否チェックと、生体情報登録画面の起動を行う
 */
class BiometricAuth {

	/**
	 * attach()で指定されたActivity
	 */
	lateinit var fragmentActivity: FragmentActivity

	/**
	 * 指紋登録ActivityへのActivityResultLauncher
	 */
	private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

	/**
	 * 指紋登録画面へ遷移し、戻ってくることを監視するContinuation
	 */
	lateinit var activityResultContinuation: Continuation<Unit>

	private var initialized = false

	/** Whether attach() has run, so fragmentActivity can be used. */
	val isInitialized: Boolean
		get() = initialized

	/**
	 * 生体認証処理に必要な初期化処理を行う
	 *
	 * ActivityがSTARTED以降の状態で呼び出すと例外が発生する
	 */
	fun attach(fragmentActivity: FragmentActivity) {
		// The activity is assigned before the lifecycle check, so a call that throws still leaves
		// it set while initialized stays false.
		this@BiometricAuth.fragmentActivity = fragmentActivity

		if (fragmentActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
			throw IllegalStateException("Please call initBiometricAuthBeforeOnStart() in onCreate()")

		// Activity-result launchers can only be registered before the activity is STARTED, which
		// is why the check above throws.
		activityResultLauncher = fragmentActivity.registerForActivityResult(
			ActivityResultContracts.StartActivityForResult(),
			EnrollResultCallback(this)
		)

		initialized = true
	}

	/**
	 * 本機で生体認証が利用可能かチェックする
	 *
	 * @return 生体認証の利用可否
	 */
	fun checkStatus(): BiometricStatus {
		if (!initialized) throw IllegalStateException("Please call initBiometricAuthBeforeOnStart() in onCreate()")

		// Only three results are mapped by name, and every other code, such as missing or
		// unavailable hardware, becomes UNAVAILABLE.
		return when (BiometricManager.from(fragmentActivity).canAuthenticate()) {
			BiometricManager.BIOMETRIC_SUCCESS -> BiometricStatus.BIOMETRICS_STATUS_AVAILABLE
			BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> BiometricStatus.BIOMETRICS_STATUS_DISABLED
			BiometricManager.BIOMETRIC_STATUS_UNKNOWN -> BiometricStatus.BIOMETRICS_STATUS_UNKNOWN
			else -> BiometricStatus.BIOMETRICS_STATUS_UNAVAILABLE
		}
	}

	/**
	 * The caller resumes with Unit whatever the settings screen returns, so it must call
	 * checkStatus again to learn whether enrollment happened.
	 */
	suspend fun openEnrollSettings() = suspendCoroutine<Unit> { continuation ->
		if (!initialized) throw IllegalStateException("Please call initBiometricAuthBeforeOnStart() in onCreate()")

		// The continuation is stored before launching so EnrollResultCallback can resume it when
		// the screen closes.
		activityResultContinuation = continuation

		// On API 30 (R) and later the biometric enrollment screen opens directly, while older
		// versions open the general settings screen.
		val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			Intent(Settings.ACTION_BIOMETRIC_ENROLL)
		else
			Intent(Settings.ACTION_SETTINGS)

		try {
			activityResultLauncher.launch(intent)
		} catch (e: ActivityNotFoundException) {
			// 対応するActivityがない場合は設定画面を開く
			val commonSettingIntent = Intent(Settings.ACTION_SETTINGS)
			// Only the first launch is guarded, and an exception from this fallback propagates out
			// of the suspended call.
			activityResultLauncher.launch(commonSettingIntent)
		}
	}

	enum class BiometricStatus {
		BIOMETRICS_STATUS_AVAILABLE,    // 生体認証が利用可能
		BIOMETRICS_STATUS_UNAVAILABLE,  // 本機に生体認証がない、または利用不可
		BIOMETRICS_STATUS_DISABLED,     // 生体情報が未登録
		BIOMETRICS_STATUS_UNKNOWN       // 状態を判定できない
	}
}
