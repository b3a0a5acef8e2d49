/*
 * Builds text-field checks that join a ValidatorGroup and run again on every edit.
 * addTextValidator wraps a field, its error view and a rule in a TextFieldValidator, appends it to
 * the group's list and registers it as the field's TextWatcher. Each edit then checks the whole
 * group with its first entry as the checkpoint, so while typing no new messages appear but the
 * group's listener still hears the outcome. validate tests emptiness first, then length, then the
 * kind of text, and reports only the first failure.
 */
package jp.belvevio.edyapp.android.common.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.input.validation.ValidateType;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.validation.ValidationRule;
import jp.belvevio.edyapp.android.common.validation.Validator;
import jp.belvevio.edyapp.android.common.validation.ValidatorGroup;
import jp.belvevio.edyapp.android.common.view.ValidationErrorView;

/** Text-field checks of the member ID and password forms. */
public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * Adds a check of the field against the rule to the group (its message, naming the item nameId, goes
     * to errorView); each edit re-checks the group silently.
     */
    public static void addTextValidator(EditText editText, ValidationErrorView errorView, ValidatorGroup group,
                                        ValidationRule rule, int nameId) {
        TextFieldValidator validator = new TextFieldValidator(editText, errorView, group, rule, nameId);
        // The list is in screen order, so the order of these calls, and of any checkpoints added
        // around them, decides which messages a checkpoint shows.
        group.validators.add(validator);
        editText.addTextChangedListener(validator);
    }

    /** Adds the member password check (1 to 128 half-width printable characters) to the group. */
    public static void addPasswordValidator(EditText editText, ValidationErrorView errorView, ValidatorGroup group) {
        // The arguments are max 128, min 1, not nullable, so an empty password fails as required.
        ValidationRule rule = new ValidationRule(128, 1, false);
        rule.setValidateType(ValidateType.RAKUTEN_AUTH);
        addTextValidator(editText, errorView, group, rule, R.string.validation_itemname_userinfo_password);
    }

    /** One text field's check. */
    static final class TextFieldValidator implements Validator, TextWatcher {
        private final EditText editText;
        private final ValidationErrorView errorView;
        private final ValidatorGroup group;
        private final ValidationRule rule;
        private final int nameId;

        TextFieldValidator(EditText editText, ValidationErrorView errorView, ValidatorGroup group,
                           ValidationRule rule, int nameId) {
            this.editText = editText;
            this.errorView = errorView;
            this.group = group;
            this.rule = rule;
            this.nameId = nameId;
        }

        @Override
        public boolean validate(boolean showError) {
            Context context = editText.getContext();
            String text = editText.getText().toString();
            String name = context.getString(nameId);
            String error = null;
            // Empty text is judged only by nullable. An empty field that may be empty passes
            // without the length or type checks, even when the minimum is 1.
            if (text.isEmpty()) {
                if (!rule.isNullable()) {
                    error = context.getString(R.string.validation_error_common_required_withname, name);
                }
            } else if (text.length() < rule.getMinLength() || text.length() > rule.getMaxLength()) {
                // With min 1 and max 128, a 129-character text gets this message, naming the item
                // with 1 and 128.
                error = context.getString(R.string.validation_error_common_rangelength_unmatch_withname, name,
                        rule.getMinLength(), rule.getMaxLength());
            } else if (rule.getValidateType() != null && !rule.getValidateType().validate(text, context)) {
                // This is reached only when the length is in range, so the type message never
                // hides a length error.
                error = context.getString(R.string.validation_error_common_specified_validate_type_error_withname,
                        name, context.getString(rule.getValidateType().getValidateTypeStringId()));
            }
            // A pass always clears the message, even in a silent check. A failure replaces the
            // message only when showError is set, so a silent failing check leaves any earlier
            // message as it was.
            if (errorView != null) {
                if (error == null) {
                    errorView.setErrorMessage(null);
                } else if (showError) {
                    errorView.setErrorMessage(error);
                }
            }
            return error == null;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // a silent check of the whole form: the first entry is its opening checkpoint
            if (!group.validators.isEmpty()) {
                // The first entry's index is 0, so the group starts with showError false and stops
                // at that entry anyway. No input shows a new message.
                group.validate(group.validators.get(0));
            }
        }
    }
}
