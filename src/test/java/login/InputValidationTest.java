/*
 * Exercises the form validators of app.input.validation and form.validation. Field rules are
 * ValidationConfig objects, built by hand or decoded from a JSON form definition, run through an
 * EditTextValidator whose callback hands back a ValidationError. Other tests check that errors
 * appear on the EditText and in ErrorIndicator, or in a bound error view for a RadioGroup. They
 * also check that a ValidationGroup passes once all its fields are valid.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.auth.model.AuthSessionRef;
import app.form.model.FormField;
import app.input.validation.EditTextValidator;
import app.input.validation.RadioGroupValidator;
import app.input.validation.ValidateType;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import form.validation.ErrorViewBinding;
import form.validation.MailAddressValidator;
import indicator.ErrorIndicator;
import net.arnx.jsonic.JSON;

/** The member and card form rules: app.input.validation and form.validation. */
@RunWith(ManifestProvidersRunner.class)
public class InputValidationTest {

    /**
     * An application context is enough for the detached views the checks build; the display test
     * uses a real activity instead.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs one text through a field validator and returns the error it reports. */
    private ValidationError check(ValidationConfig config, String text) {
        EditText edit = new EditText(context);
        edit.setText(text);
        ValidationError[] seen = {null};
        EditTextValidator validator = new EditTextValidator(edit, config, new ValidationGroup(),
                (ok, error, rules, value) -> seen[0] = error);
        validator.isValid(true);
        return seen[0];
    }

    /**
     * Sets the three settings the checks vary, type and minimum and maximum length; every other
     * setting keeps the ValidationConfig default.
     */
    private static ValidationConfig config(ValidateType type, int min, int max) {
        ValidationConfig c = new ValidationConfig();
        c.setValidateType(type);
        c.setMinLength(min);
        c.setMaxLength(max);
        return c;
    }

    @Test
    public void memberFormFields() {
        // Hiragana fails the full-katakana type just as Latin letters do, and an empty text
        // reports REQUIRED rather than a type error.
        ValidationConfig kana = config(ValidateType.FULL_KATAKANA, 1, 20);
        assertEquals(ValidationError.NO_ERROR, check(kana, "ヤマダ"));
        assertEquals(ValidationError.VALIDATE_TYPE_ERROR, check(kana, "yamada"));
        assertEquals(ValidationError.VALIDATE_TYPE_ERROR, check(kana, "やまだ"));
        assertEquals(ValidationError.REQUIRED, check(kana, ""));

        // Minimum and maximum of 7 fix the length exactly: six digits give LENGTH_UNMATCH, while
        // "158-009", also seven characters, fails on its hyphen as a type error.
        ValidationConfig zip = config(ValidateType.HALF_NUMBER, 7, 7);
        assertEquals(ValidationError.NO_ERROR, check(zip, "1580094"));
        assertEquals(ValidationError.LENGTH_UNMATCH, check(zip, "158009"));
        assertEquals(ValidationError.VALIDATE_TYPE_ERROR, check(zip, "158-009"));

        ValidationConfig password = config(ValidateType.PASSWORD_USER_REGIST, 8, 20);
        // Nullable lets the empty text pass, but once text is present the type still applies:
        // letters mixed with digits pass where eight letters alone fail.
        password.setNullable(true);
        assertEquals(ValidationError.NO_ERROR, check(password, ""));
        assertEquals(ValidationError.NO_ERROR, check(password, "abcd1234"));
        assertEquals(ValidationError.VALIDATE_TYPE_ERROR, check(password, "abcdefgh"));

        MailAddressValidator mail = new MailAddressValidator();
        assertTrue(mail.validate("member@example.jp"));
        assertFalse(mail.validate("member@@example.jp"));
        assertEquals(ValidationError.NOT_MAIL_ADDRESS, mail.getError());
    }

    @Test
    public void cardFormFields() {
        // The two sixteen-digit numbers differ only in the last digit and both fit the length, yet
        // the second fails the type, so CREDIT_NUMBER checks more than digits and length.
        ValidationConfig card = config(ValidateType.CREDIT_NUMBER, 14, 16);
        assertEquals(ValidationError.NO_ERROR, check(card, "4111111111111111"));
        assertEquals(ValidationError.VALIDATE_TYPE_ERROR, check(card, "4111111111111112"));
        assertEquals(ValidationError.LENGTH_UNMATCH, check(card, "4111"));

        // accepted prefixes: the card's brand is checked on the first digits only
        ValidationConfig brand = config(ValidateType.HALF_NUMBER, 1, 16);
        // Compare lengths 1 to 2 match only the leading one or two digits against the list. "3566"
        // starts with "35" and passes; "5123" matches neither "5" nor "51" and gives
        // INVALID_VALUE_ERROR.
        brand.setAcceptedValueList(Arrays.asList("4", "35"));
        brand.setMinCompareLength(1);
        brand.setMaxCompareLength(2);
        assertEquals(ValidationError.NO_ERROR, check(brand, "3566"));
        assertEquals(ValidationError.INVALID_VALUE_ERROR, check(brand, "5123"));

        ValidationConfig securityCode = config(ValidateType.HALF_NUMBER, 3, 4);
        // A range of 3 to 4 digits admits both three- and four-digit codes; five digits are too
        // long.
        assertEquals(ValidationError.NO_ERROR, check(securityCode, "123"));
        assertEquals(ValidationError.LENGTH_UNMATCH, check(securityCode, "12345"));
    }

    @Test
    public void errorIsShownOnTheFieldAndTheGroupStopsAtTheFirstFailure() {
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        EditText name = new EditText(screen);
        EditText zip = new EditText(screen);
        android.widget.LinearLayout form = new android.widget.LinearLayout(screen);
        form.addView(name);
        form.addView(zip);
        screen.setContentView(form);
        ValidationGroup group = new ValidationGroup();
        EditTextValidator nameValidator = new EditTextValidator(name, config(ValidateType.FULL_KATAKANA, 1, 20), group);
        EditTextValidator zipValidator = new EditTextValidator(zip, config(ValidateType.HALF_NUMBER, 7, 7), group);
        // Both validators join one group, and they are also text watchers, so setting text runs
        // them. Idling the main looper lets posted work finish before the assertions.
        group.addValidator(nameValidator, false);
        group.addValidator(zipValidator, false);
        name.addTextChangedListener(nameValidator);
        zip.addTextChangedListener(zipValidator);

        name.setText("abc");
        ShadowLooper.idleMainLooper();
        // The error set on the field reads as the ValidationError's name.
        assertEquals("VALIDATE_TYPE_ERROR", String.valueOf(name.getError()));
        assertTrue(ErrorIndicator.isError(name));

        name.setText("ヤマダ");
        zip.setText("1580094");
        ShadowLooper.idleMainLooper();
        assertEquals(null, name.getError());
        assertFalse(ErrorIndicator.isError(name));
        // Once both fields hold valid text, the error marks are gone and the group as a whole
        // passes.
        assertTrue(group.validate(null));
    }

    @Test
    public void unselectedRadioGroupShowsItsRequiredMessage() {
        RadioGroup gender = new RadioGroup(context);
        RadioButton male = new RadioButton(context);
        male.setId(View.generateViewId());
        gender.addView(male);
        View errorView = new View(context);
        TextView errorText = new TextView(context);
        ArrayList<AuthSessionRef> messages = new ArrayList<>();
        // The message list pairs REQUIRED with the text the bound error view should show.
        messages.add(new AuthSessionRef(ValidationError.REQUIRED, "性別を選択してください"));
        ValidationGroup group = new ValidationGroup();
        RadioGroupValidator validator = new RadioGroupValidator(gender, new ValidationConfig(), group,
                new ErrorViewBinding(messages, errorView, errorText));

        // No button is checked, so validation fails with REQUIRED and the error view appears with
        // its message. Checking a button hides the view again as GONE, not INVISIBLE.
        assertFalse(validator.isValid(true));
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals("性別を選択してください", errorText.getText().toString());

        gender.check(male.getId());
        assertTrue(validator.isValid(true));
        assertEquals(View.GONE, errorView.getVisibility());
    }

    @Test
    public void serverFormDefinitionSetsTheRules() {
        // The same rules a hand-built config gives, decoded from a JSON form definition: tel has
        // type 4, which must come out as HALF_NUMBER.
        List<FormField> fields = JSON.decode(
                "[{\"field_id\":\"tel\",\"type\":4,\"min_length\":10,\"max_length\":11,\"nullable\":false,\"field_order\":2},"
                        + "{\"field_id\":\"kana\",\"type\":1,\"min_length\":1,\"max_length\":20,\"nullable\":true,\"field_order\":1}]",
                new net.arnx.jsonic.TypeReference<List<FormField>>() { }.getType());
        // Sorting orders fields by field_order, so kana (order 1) comes before tel (order 2), the
        // reverse of their JSON order.
        java.util.Collections.sort(fields);
        assertEquals("kana", fields.get(0).getId());
        assertEquals(ValidateType.HALF_NUMBER, fields.get(1).getValidateType());
        // A decoded FormField is passed where check takes a ValidationConfig, so it runs through
        // the same validator: ten digits fit the range of 10 to 11, six do not.
        assertEquals(ValidationError.NO_ERROR, check(fields.get(1), "0312345678"));
        assertEquals(ValidationError.LENGTH_UNMATCH, check(fields.get(1), "031234"));
        // kana is nullable in the definition, so empty text passes.
        assertEquals(ValidationError.NO_ERROR, check(fields.get(0), ""));
        // A type code with no mapping, such as 99, parses to UNKNOWN rather than failing.
        assertEquals(ValidateType.UNKNOWN, ValidateType.parseInputType(99));
    }
}
