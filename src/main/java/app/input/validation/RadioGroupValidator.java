/*
 * Checks that a RadioGroup has a selection when the field is not nullable, and on each selection
 * change asks the owning ValidationGroup to revalidate. When an ErrorBinding is given, the error
 * kind is looked up in its message list. The matching text is shown in the binding's error view,
 * or that view is hidden when no message matches.
 */
package app.input.validation;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Iterator;

import app.auth.model.AuthSessionRef;
import app.auth.model.FieldConstraints;
import form.validation.ErrorViewBinding;

/**
 * RadioGroupの選択状態をバリデーションするクラスです。
 */
public final class RadioGroupValidator implements RadioGroup.OnCheckedChangeListener, Validatable {

    // バリデーション対象のRadioGroup
    public final RadioGroup radioGroup;

    // バリデーションルール
    public final FieldConstraints rules;

    // 親グループ
    public final ValidationGroup validationGroup;

    // エラー表示を行うリスナー
    public final ErrorBinding messageBinding;

    /**
     * コンストラクタです。
     * @param radioGroup バリデーション対象のRadioGroup
     * @param rules バリデーションルール。「必須」チェックのみ実行します
     * @param validationGroup 親グループ
     * @param messageRenderings 
     *          バリデーションエラー時のエラー表示の処理が必要な場合に設定します。
     *          複数設定された場合でも処理されるのは1つのみです。
     */
    public RadioGroupValidator(RadioGroup radioGroup, ValidationConfig rules, 
            ValidationGroup validationGroup, ErrorBinding... messageRenderings) {
        this.radioGroup = radioGroup;
        this.rules = rules;
        this.validationGroup = validationGroup;
        // Only the first binding is kept; with none, isValid returns the result without touching
        // any view.
        this.messageBinding = messageRenderings.length > 0 ? messageRenderings[0] : null;
    }

    @Override
    public boolean isValid(boolean isNeedErrMsg) {
        ValidationError error;
        boolean isValid;
        // RadioGroup returns -1 when no button is checked; any selection passes.
        if (radioGroup.getCheckedRadioButtonId() == -1) {
            isValid = rules.isNullable();
            error = isValid ? ValidationError.NO_ERROR : ValidationError.REQUIRED;
        } else {
            isValid = true;
            error = ValidationError.NO_ERROR;
        }

        if (null != messageBinding && isNeedErrMsg) {
            // The binding is used as an ErrorViewBinding whose views are read again on each call;
            // if either view comes back null, the display is left as it is.
            ErrorViewBinding viewBinding = (ErrorViewBinding) messageBinding;
            View errorView = viewBinding.errorView.get();
            TextView errorTextView = viewBinding.errorText.get();
            if (errorTextView != null && errorView != null) {
                // エラー種別に対応するメッセージを検索
                String message = null;
                Iterator<AuthSessionRef> iterator = viewBinding.messages.iterator();
                while (iterator.hasNext()) {
                    AuthSessionRef entry = iterator.next();
                    // The first entry whose service equals the error supplies the message.
                    if (error == entry.service) {
                        message = entry.token;
                        break;
                    }
                }

                if (message != null) {
                    errorView.setVisibility(View.VISIBLE);
                    errorTextView.setText(message);
                } else {
                    // When no entry matches, the error view is hidden; this includes the valid
                    // case unless an entry exists for NO_ERROR.
                    errorView.setVisibility(View.GONE);
                }
            }
        }
        return isValid;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Revalidates the group starting with this validator, with its message shown.
        validationGroup.validate(this);
    }
}
