package app.input.validation;

import android.content.Context;

import java.util.regex.Pattern;

import jp.belvevio.edyapp.R;

/**
 * The kind of text an input field accepts (character class and, for card numbers, the check
 * digit). EditTextValidator runs {@link #validate} after the length check; a false result is a
 * VALIDATE_TYPE_ERROR. Form definitions from the server name the kind by a number
 * ({@link #parseInputType}).
 */
public enum ValidateType {

    /** Not set: every text passes. */
    UNKNOWN(0, R.string.validate_type_any, R.string.validate_error_any, null),

    /** Full-width katakana (names); long vowel mark, middle dot and full-width space allowed. */
    FULL_KATAKANA(1, R.string.validate_type_full_katakana, R.string.validate_error_full_katakana,
            Pattern.compile("[\\u30A1-\\u30F6\\u30FC\\u30FB\\u3000]+")),

    /** Half-width digits only (amounts, postal codes, phone numbers, security codes). */
    HALF_NUMBER(4, R.string.validate_type_half_number, R.string.validate_error_half_number,
            Pattern.compile("[0-9]+")),

    /** The characters of a mail address: half-width letters, digits, "._+-" and the at sign (either width); the form checks its format. */
    MAIL_ADDRESS(5, R.string.validate_type_mail_address, R.string.validate_error_mail_address,
            Pattern.compile("[a-zA-Z0-9._+\\-@＠]+")),

    /** A credit card number: 14 to 16 digits with a valid check digit (Luhn). */
    CREDIT_NUMBER(6, R.string.validate_type_credit_number, R.string.validate_error_credit_number,
            Pattern.compile("[0-9]{14,16}")),

    /** The member registration password: half-width letters, digits and symbols, with at least one letter and one digit. */
    PASSWORD_USER_REGIST(7, R.string.validate_type_password, R.string.validate_error_password,
            Pattern.compile("(?=.*[a-zA-Z])(?=.*[0-9])[\\x21-\\x7E]+")),

    /** The member ID's password at login: half-width printable characters. */
    RAKUTEN_AUTH(8, R.string.validate_type_member_password, R.string.validate_error_member_password,
            Pattern.compile("[\\x21-\\x7E]+")),

    /** The member ID (user ID or mail address) at login: half-width printable characters. */
    RAKUTEN_AUTH_ID(9, R.string.validate_type_member_id, R.string.validate_error_member_id,
            Pattern.compile("[\\x21-\\x7E]+"));

    /** The number the server's form definitions use for this kind. */
    public final int serverType;

    private final int typeStringId;

    private final int errorStringId;

    private final Pattern pattern;

    ValidateType(int serverType, int typeStringId, int errorStringId, Pattern pattern) {
        this.serverType = serverType;
        this.typeStringId = typeStringId;
        this.errorStringId = errorStringId;
        this.pattern = pattern;
    }

    /**
     * Whether the text is of this kind. Length is checked elsewhere; null is never valid.
     */
    public boolean validate(String text, Context context) {
        if (text == null) {
            return false;
        }
        if (pattern == null) {
            return true;
        }
        if (!pattern.matcher(text).matches()) {
            return false;
        }
        if (this == CREDIT_NUMBER) {
            return luhn(text);
        }
        return true;
    }

    /** The kind's name for messages ("half-width digits" ...). */
    public int getValidateTypeStringId() {
        return typeStringId;
    }

    /** The message shown when the text is not of this kind. */
    public String getValidateErrorMessage(Context context) {
        return context.getString(errorStringId);
    }

    /**
     * The kind for a server form number; numbers the app does not know give UNKNOWN (no check).
     */
    public static ValidateType parseInputType(int serverType) {
        for (ValidateType type : values()) {
            if (type.serverType == serverType) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /** Luhn check digit over a string of digits. */
    static boolean luhn(String digits) {
        int sum = 0;
        boolean doubleIt = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubleIt) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }
}
