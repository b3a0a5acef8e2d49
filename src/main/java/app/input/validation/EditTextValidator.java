/*
 * Checks an EditText's current text against a ValidationConfig and reports the result to a
 * ValidationCallback. Each edit stores the new text and asks the owning ValidationGroup to
 * revalidate, and the group calls back into isValid. The checks run in a fixed order: emptiness,
 * length range, type check, accepted-value prefix match, then custom rules. The first check that
 * fails decides the error. The default callback, ErrorPoster, posts an ErrorRunnable to the view,
 * so the error text and indicator are updated later from the view's queue while the view is held
 * only weakly.
 */
package app.input.validation;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.charge.AppUtils;
import indicator.ErrorIndicator;

/**
 * EditTextの入力内容をバリデーションするクラスです。
 */
public final class EditTextValidator implements TextWatcher, Validatable {

    // バリデーションルール
    public final ValidationConfig config;

    // バリデーション対象のエディットテキスト
    public final EditText editText;

    // 親グループ
    public final ValidationGroup validationGroup;

    // エラーを表示するための処理をラップ
    public final ValidationCallback errorCallback;

    // 現在入力されているテキスト
    public String currentText;

    // ユーザーカスタムのバリデーションルール
    public final ArrayList<ValidationRule> customValidators = new ArrayList<ValidationRule>();

    /**
     * コンストラクタです。
     * @param editTextView バリデーション対象のエディットテキスト
     * @param rules バリデーションルール
     * @param group 親グループ
     * @param listeners バリデーション 終了を受け取るリスナー。1つ以上設定された場合でも処理されるのは1つのみです。
     */
    public EditTextValidator(EditText editTextView, ValidationConfig rules, ValidationGroup group, ValidationCallback... listeners) {
        editText = editTextView;
        validationGroup = group;
        config = rules;

        // Only the first listener is used and any others are ignored; with none, errors are shown
        // on the validated EditText itself through ErrorPoster.
        errorCallback = listeners.length > 0 ? listeners[0] : new ErrorPoster(editTextView);

        // Taken from the view at construction so that a group validation run before any edit
        // checks the text already present.
        currentText = editTextView.getText().toString();
    }

    @Override
    public boolean isValid(boolean isNeedErrMsg) {
        ValidationError result = ValidationError.NO_ERROR;
        boolean isValid = true;
        Context context = editText.getContext();

        boolean isEmpty = AppUtils.isEmpty(currentText);
        int length = isEmpty ? 0 : currentText.length();

        ValidationConfig rules = config;
        ValidateType validateType = rules.getValidateType();

        // 空チェック
        if (isEmpty) {
            // Empty input passes only when the config allows null, and every later check is
            // skipped, so an empty optional field never reaches the length or type rules.
            isValid = rules.isNullable();
            result = isValid ? ValidationError.NO_ERROR : ValidationError.REQUIRED;
        } else {
            // 特に問題が無ければバリデーション開始
            if (length < rules.getMinLength() || length > rules.getMaxLength()) {
                // Both bounds are inclusive, so min 2 and max 4 accept lengths 2 to 4; with the
                // config defaults of 0 and 0, any non-empty text fails here, so maxLength has to
                // be set.
                result = ValidationError.LENGTH_UNMATCH;
            } else {

                boolean isMatchValidateType = validateType.validate(currentText, context);
                if (!isMatchValidateType) {
                    result = ValidationError.VALIDATE_TYPE_ERROR;
                } else {

                    // 固定の値と比較するためのバリデーション
                    List<String> acceptedValues = rules.getAcceptedValueList();
                    int minCompareLength = rules.getMinCompareLength();
                    int maxCompareLength = rules.getMaxCompareLength();
                    // The ignore character becomes a one-character string so that startsWith can
                    // test the text's first character against it.
                    String ignoreStr = "" + rules.getIgnoreCharacter();

                    // チェック長を満たしていない場合はチェック実施しない
                    // 無視対象の文字で始まる場合もチェック実施しない
                    boolean skipCompareCheck = AppUtils.isEmpty(currentText)
                            || currentText.length() < minCompareLength
                            || (!AppUtils.isEmpty(ignoreStr) 
                                    && !AppUtils.isEmpty(currentText) && currentText.startsWith(ignoreStr));

                    // 全てのパターンに当てはまらない場合はエラー
                    boolean isCorrectInput = true;

                    // Prefix matching runs only when the accepted list is non-empty, the text is
                    // long enough and it does not start with the ignore character; otherwise the
                    // input counts as correct.
                    if (acceptedValues != null && acceptedValues.size() > 0 && !skipCompareCheck) {
                        // 比較対象文字列
                        String compareText = TextUtils.substring(currentText, 0, Math.min(currentText.length(), maxCompareLength));
                        // The compared text is the first maxCompareLength characters, e.g. text
                        // "123456" with maxCompareLength 4 gives "1234"; with maxCompareLength 0
                        // it is empty and every item matches.
                        int textLength = compareText.length();

                        isCorrectInput = false;
                        for (String item : acceptedValues) {
                            int acceptedValueLength = item.length();

                            // 確定値のほうが比較対象文字より短い場合
                            if (acceptedValueLength < textLength) {
                                // An accepted item shorter than the compared text must be its
                                // prefix: "12" matches "1234".
                                isCorrectInput = compareText.startsWith(item);
                            }
                            // 確定値のほうが比較対象文字より長い場合
                            else if (acceptedValueLength > textLength) {
                                // An accepted item longer than the compared text must start with
                                // it, so partial input such as "1234" passes against "123456"
                                // while it is being typed.
                                isCorrectInput = item.startsWith(compareText);
                            }
                            // 一致
                            else {
                                isCorrectInput = compareText.equals(item);
                            }

                            // 1つでも一致したら抜ける
                            if (isCorrectInput) {
                                break;
                            }
                        }
                    }

                    if (!isCorrectInput) {
                        result = ValidationError.INVALID_VALUE_ERROR;
                    } else {
                        // カスタムバリデータの実行
                        for (ValidationRule validationRule : customValidators) {
                            // Custom rules run in insertion order, and only after every built-in
                            // check passes; the first rule that fails supplies the error and later
                            // rules are not called.
                            if (!validationRule.validate(currentText)) {
                                result = validationRule.getError();
                                break;
                            }
                        }
                    }
                }
            }
        }

        // エラー他情報の通知
        isValid = ValidationError.NO_ERROR == result;
        // Validity is decided by the error value alone, so a failing rule whose error is NO_ERROR
        // still counts as valid. Without the message flag the callback is not called, and an error
        // already shown on the view stays as it is.
        if (isNeedErrMsg) {
            errorCallback.onValidated(isValid, result, rules, currentText);
        }
        return isValid;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 編集中のテキストを保持
        currentText = s.toString();

        // The group checks this validator first with its message shown, then checks the others.
        validationGroup.validate(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * バリデーション結果をエディットテキストのエラー表示に反映するタスクを投入します。
     */
    public static final class ErrorPoster implements ValidationCallback {

        // エラーを表示するエディットテキスト
        public final WeakReference<EditText> viewRef;

        public ErrorPoster(EditText view) {
            viewRef = new WeakReference<EditText>(view);
        }

        @Override
        public void onValidated(boolean isSuccess, ValidationError error,
                ValidationConfig rules, String value) {
            EditText edit = viewRef.get();
            // ビューが破棄されていない場合のみ表示処理を依頼
            if (edit != null) {
                Runnable task = new ErrorRunnable(edit, isSuccess, error);
                // Posting moves the display update onto the view's message queue, which runs it on
                // the UI thread.
                edit.post(task);
            }
        }
    }

    /**
     * 表示更新処理を実際に行うエディットテキストを保持し、表示更新処理を行います。
     */
    public static final class ErrorRunnable implements Runnable {
        public final WeakReference<EditText> viewRef;
        public final boolean valid;
        public final ValidationError error;

        public ErrorRunnable(EditText view, boolean valid, ValidationError error) {
            viewRef = new WeakReference<EditText>(view);
            this.valid = valid;
            this.error = error;
        }

        @Override
        public void run() {
            EditText view = viewRef.get();
            // The view may have been released between posting and running; in that case nothing is
            // updated.
            if(view == null) {
                return;
            }

            // A null error clears the field's error mark; otherwise the enum constant's name, such
            // as REQUIRED, becomes the displayed text.
            String errorStr = valid ? null : error.toString(); 
            view.setError(errorStr);
            ErrorIndicator.updateErrorState(view, valid);
        }
    }
}
