package bc;

import android.text.InputType;
import android.widget.EditText;

import jp.belvevio.edyapp.android.common.validation.InputCharType;

/** The kind of text a field takes, with its keyboard: a password field masked or shown. */
public enum InputMethodHelper {
    /** Half-width letters, digits and symbols. */
    ALPHABET;

    /** Sets the field to take this kind of text, masked when password is true, shown otherwise. */
    public void setInputMethodTypeToEditText(EditText editText, boolean password) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | (password
                ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        if (editText.getFilters().length == 0) {
            InputCharType.ALPHABET.applyFilter(editText, true);
        }
    }
}
