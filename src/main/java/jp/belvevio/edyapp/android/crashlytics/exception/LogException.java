/*
 * Checked exception that only carries a message, for recording a log entry rather than signalling
 * a failure.
 */
package jp.belvevio.edyapp.android.crashlytics.exception;

import proguard.annotation.KeepName;

/**
 * 処理の異常ではなくログ出力のみ行う例外です。
 */
@KeepName
public class LogException extends Exception {

	public LogException(String detailMessage) {
		super(detailMessage);
	}
}
