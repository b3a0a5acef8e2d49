/*
 * Keeps the next button enabled exactly while the agreement checkbox is checked.
 */
package jp.belvevio.edyapp.android.view.servreg;

import android.widget.Button;
import android.widget.CompoundButton;

/**
 * 同意チェックタップです。
 */
final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    /** 呼び出し元 */
    final UserInformationRegistrationAgreement owner;

    /** 次へボタン */
    private final Button nextButton;

    CheckedChangeListener(UserInformationRegistrationAgreement agreement, Button btn) {
        owner = agreement;
        nextButton = btn;
    }

    /**
     * 同意チェックタップ
     * {@inheritDoc}
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The enabled state follows isChecked directly, so unchecking disables the button again.
        if (isChecked) {
            // 次へボタンをタップ可能にする。
            nextButton.setEnabled(true);
        } else {
            // 次へボタンをタップ不可にする。
            nextButton.setEnabled(false);
        }
    }
}
