/*
 * Builds the point input rules the way the input screen wires them, without starting that screen.
 * A fixed next-view reply is decoded by JSONIC into its bean, and each FormField gets an EditText
 * and an EditTextValidator that is added as its text watcher. All validators join one
 * ValidationGroup. Setting a text fires its validator, whose callback records every error it is
 * told, so the tests read the last one; the group's validate call answers whether every field
 * passes and tells its listeners. The group and lists are instance fields, so each test builds its
 * own.
 */
package points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import net.arnx.jsonic.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.form.model.FormField;
import app.input.validation.EditTextValidator;
import app.input.validation.ValidateType;
import app.input.validation.ValidationCallback;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import app.input.validation.ValidationStateListener;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointGetNextViewResultBean;

/**
 * Point programme link, the input rules of PointInput: the programme's input fields come from
 * the server's next-view reply (input_field, sorted by field_order), each field is a FormField
 * that is the validation config of its EditTextValidator, and the validators share one
 * ValidationGroup that decides whether the screen may go on (PointInput wires them the same way).
 */
@RunWith(ManifestProvidersRunner.class)
public class PointInputValidationTest {

    /** The programme's reply as the server sends it: member number (16 digits) and a kana name. */
    static final String REPLY = "{\"header\":{\"stat\":\"OK\"},\"process_type\":\"1\","
            + "\"input_field\":["
            + "{\"field_id\":\"name\",\"field_order\":2,\"title\":\"お名前(カナ)\",\"type\":1,"
            + "\"min_length\":1,\"max_length\":20,\"nullable\":false},"
            + "{\"field_id\":\"member_no\",\"field_order\":1,\"title\":\"会員番号\",\"type\":4,"
            + "\"min_length\":16,\"max_length\":16,\"nullable\":false,\"crypted\":true}"
            + "]}";

    /** The errors the screen's error handler is told, one per field. */
    static final class Errors implements ValidationCallback {
        /**
         * Grows by one entry per callback, in call order, and last() reads its final element.
         */
        final List<ValidationError> seen = new ArrayList<>();

        @Override
        public void onValidated(boolean isSuccess, ValidationError error, ValidationConfig config, String text) {
            seen.add(error);
        }
    }

    private final ValidationGroup group = new ValidationGroup();
    private final List<EditText> inputs = new ArrayList<>();
    private final List<Errors> errors = new ArrayList<>();

    private List<FormField> fields() {
        // Each call decodes afresh, so a test that changes a field's rules, as the accepted-value
        // test does, changes only its own copy.
        PointGetNextViewResultBean reply = JSON.decode(REPLY, PointGetNextViewResultBean.class);
        return reply.getInputField();
    }

    /** One EditText and validator a field, as PointInput builds its rows. */
    private void build(List<FormField> fields) {
        for (FormField field : fields) {
            EditText text = new EditText(ApplicationProvider.getApplicationContext());
            Errors callback = new Errors();
            EditTextValidator validator = new EditTextValidator(text, field, group, callback);
            // As a text watcher, the validator runs on every setText below, and each assertion
            // right after a setText relies on that.
            text.addTextChangedListener(validator);
            group.addValidator(validator, false);
            inputs.add(text);
            errors.add(callback);
        }
    }

    private static ValidationError last(Errors e) {
        return e.seen.get(e.seen.size() - 1);
    }

    @Test
    public void fieldsOfTheReplyComeInFieldOrderWithTheirRules() {
        List<FormField> fields = fields();

        // member_no comes first although the reply lists it second, because its field_order 1
        // sorts before the name's 2. Its type 4 gives HALF_NUMBER and the name's type 1 gives
        // FULL_KATAKANA.
        assertEquals("member_no", fields.get(0).getId());
        assertEquals(ValidateType.HALF_NUMBER, fields.get(0).getValidateType());
        assertTrue(fields.get(0).isCrypted());
        assertEquals(16, fields.get(0).getMaxLength());
        assertEquals(ValidateType.FULL_KATAKANA, fields.get(1).getValidateType());
    }

    @Test
    public void eachFieldIsCheckedForPresenceLengthAndKind() {
        build(fields());
        EditText number = inputs.get(0);
        EditText name = inputs.get(1);

        // Four digits fail against min and max length 16. A 16-character value with letters passes
        // the length check and fails on kind. Empty fails as required because nullable is false.
        number.setText("1234");
        assertEquals(ValidationError.LENGTH_UNMATCH, last(errors.get(0)));
        number.setText("12345678901234AB");
        assertEquals(ValidationError.VALIDATE_TYPE_ERROR, last(errors.get(0)));
        number.setText("");
        assertEquals(ValidationError.REQUIRED, last(errors.get(0)));
        number.setText("1234567890123456");
        assertEquals(ValidationError.NO_ERROR, last(errors.get(0)));

        name.setText("yamada");
        assertEquals(ValidationError.VALIDATE_TYPE_ERROR, last(errors.get(1)));
        // Each space becomes the ideographic space U+3000, keeping the whole name full-width,
        // while the ASCII "yamada" above fails the kana rule.
        name.setText("ヤマダ タロウ".replace(' ', '\u3000'));
        assertEquals(ValidationError.NO_ERROR, last(errors.get(1)));
    }

    @Test
    public void theScreenMayGoOnOnlyWhenEveryFieldPasses() {
        build(fields());

        inputs.get(0).setText("1234567890123456");
        // validate(null) is false while any field fails; here the name was never typed. Shortening
        // the number to 15 digits afterwards turns it false again, so the result follows the
        // current texts.
        assertFalse("name still empty", group.validate(null));

        inputs.get(1).setText("ヤマダ");
        assertTrue(group.validate(null));

        inputs.get(0).setText("123456789012345");
        assertFalse(group.validate(null));
    }

    @Test
    public void aPassingGroupTellsItsListenersValid() {
        build(fields());
        boolean[] valid = {false};
        group.addListener(new ValidationStateListener() {
            @Override public void onValid() { valid[0] = true; }
            @Override public void onInvalid() { valid[0] = false; }
        });
        inputs.get(0).setText("1234567890123456");
        inputs.get(1).setText("ヤマダ");

        assertTrue(group.validate(null));
        assertTrue(valid[0]);
    }

    @Test
    public void programmeCodesThatAreNotAcceptedAreRefused() {
        List<FormField> fields = fields();
        FormField number = fields.get(0);
        // Both numbers below meet the length and digit rules, so only the accepted list decides: a
        // value starting 9999 passes, and one starting 1234 is refused as INVALID_VALUE_ERROR.
        number.setAcceptedValueList(Collections.singletonList("9999"));
        number.setMinCompareLength(4);
        number.setMaxCompareLength(4);
        build(Collections.singletonList(number));

        inputs.get(0).setText("1234567890123456");
        assertEquals(ValidationError.INVALID_VALUE_ERROR, last(errors.get(0)));
        inputs.get(0).setText("9999567890123456");
        assertEquals(ValidationError.NO_ERROR, last(errors.get(0)));
    }
}
