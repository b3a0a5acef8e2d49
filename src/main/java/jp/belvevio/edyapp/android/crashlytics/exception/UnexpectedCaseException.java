/*
 * Checked exception for cases that should not arise in normal operation; its three constructors
 * take nothing, a detail message, or a wrapped cause.
 */
package jp.belvevio.edyapp.android.crashlytics.exception;

import proguard.annotation.KeepName;

/**
 * 正常なケースではありえない例外です。
 */
@KeepName
public class UnexpectedCaseException extends Exception {

    public UnexpectedCaseException() {
        super();
    }

    public UnexpectedCaseException(String detailMessage) {
        super(detailMessage);
    }

    public UnexpectedCaseException(Throwable throwable) {
        super(throwable);
    }

}
