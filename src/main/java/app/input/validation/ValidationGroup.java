/*
 * Groups validators into a primary set and a secondary set and reports the combined result to
 * state listeners. The primary set is always checked in full; the secondary set is checked only
 * when every primary validator passes. A validate call starts from the validator whose input
 * changed, which is checked first. Validators listed before it show messages, and those after it
 * are checked silently. validateFragment runs the same two passes from a starting result the
 * caller supplies and does not check the excluded element.
 */
package app.input.validation;

import java.util.ArrayList;

import jp.belvevio.edyapp.android.view.autocharge.fragment.AutoChargeAmountInputFragment;

/**
 * バリデーション対象をグルーピングし、
 * 対象全体を通してバリデーションするためのクラスです。
 */
public final class ValidationGroup {
    // バリデーション対象リスト
    public final ArrayList<Validatable> primaryValidators = new ArrayList<Validatable>();

    /**
     * Validators added with the cancelable flag; they are consulted only after every primary
     * validator passes.
     */
    public final ArrayList<Validatable> secondaryValidators = new ArrayList<Validatable>();

    // バリデーション結果を受け取るリスナー
    public final ArrayList<ValidationStateListener> listeners = new ArrayList<ValidationStateListener>();

    /**
     * 指定した要素を除く各バリデーターをバリデートし、その結果を各Listenerに通知します。<br />
     * 指定した要素以降のバリデーターはエラーメッセージを表示せずにバリデートします。<br />
     * @param excludedValidator バリデート対象から除く要素
     * @param isOccurError 初期のバリデーション結果。falseの場合は結果もfalseになります。
     */
    public void validateFragment(AutoChargeAmountInputFragment excludedValidator, boolean isOccurError) {
        // A starting value of false forces a false result, but every primary validator is still
        // checked.
        boolean isValid = isOccurError;
        boolean isNeedDialog = true;
        for (Validatable validator : primaryValidators) {
            if (validator == excludedValidator) {
                isNeedDialog = false;
                continue;
            }

            boolean isValidatorValid = validator.isValid(isNeedDialog);
            // The non-short-circuit & makes every primary validator run, so each can show its own
            // message even after an earlier one fails.
            isValid = isValid & isValidatorValid;
        }
        if (isValid) {
            isNeedDialog = true;
            for (Validatable validator : secondaryValidators) {
                if (validator == excludedValidator) {
                    isNeedDialog = false;
                    continue;
                }

                boolean isValidatorValid = isValid;
                // Short-circuits here: once a secondary validator fails, the ones after it are not
                // called.
                isValid = isValidatorValid && validator.isValid(isNeedDialog);
            }
        }
        notifyListeners(isValid);
    }

    /**
     * Each listener, in the order added, receives exactly one of onValid or onInvalid.
     */
    public void notifyListeners(boolean isValid) {
        for (ValidationStateListener listener : listeners) {
            if (isValid) {
                listener.onValid();
            } else {
                listener.onInvalid();
            }
        }
    }

    /**
     * バリデーション結果を通知する相手先のリスナーを追加します。<br />
     * バリデーション結果はAND条件になります。
     */
    public void addListener(ValidationStateListener listener) {
        listeners.add(listener);
    }

    /**
     * バリデートする対象のバリデータを追加します。<br />
     * @param eventCancelableElement trueの場合は、他のバリデータがすべて通った場合のみバリデートされるバリデータとして追加します
     */
    public void addValidator(Validatable validator, boolean eventCancelableElement) {
        if (eventCancelableElement) {
            secondaryValidators.add(validator);
        } else {
            primaryValidators.add(validator);
        }
    }

    /**
     * バリデーションを開始し、その結果を各Listenerに通知します。<br />
     * @param eventCancelableElement イベント起点となった要素。nullでない場合は最初にエラーメッセージ付きでバリデートされます。
     * @return 各Listenerのチェックが通ればtrueが返ります。
     *         そのうちの１つでもエラーのある場合はfalseになります。
     */
    public boolean validate(Validatable eventCancelableElement) {
        // With a null element every validator is checked with messages; if the element fails, no
        // other validator is checked and listeners receive onInvalid.
        boolean isValid = null == eventCancelableElement || eventCancelableElement.isValid(true);
        if (isValid) {
            boolean isNeedDialog = true;
            for (Validatable validator : primaryValidators) {
                // Example with primaries [A, B, C] and event B: B was already checked with its
                // message, A then shows its message, C is checked silently, and B is not checked
                // twice.
                if (validator == eventCancelableElement) {
                    // 起点となった要素以降はエラーメッセージを表示しない
                    isNeedDialog = false;
                    continue;
                }

                boolean isValidatorValid = validator.isValid(isNeedDialog);
                isValid = isValid & isValidatorValid;
            }

            if (isValid) {
                isNeedDialog = true;
                // Message display is switched back on for the secondary pass and switched off
                // again after the event element.
                for (Validatable validator : secondaryValidators) {
                    if (validator == eventCancelableElement) {
                        isNeedDialog = false;
                        continue;
                    }

                    boolean isValidatorValid = isValid && validator.isValid(isNeedDialog);
                    isValid = isValidatorValid;
                }
            }
        }

        notifyListeners(isValid);
        return isValid;
    }
}
