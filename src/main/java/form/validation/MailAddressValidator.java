/*
 * Checks a mail address with simple structural rules rather than a full grammar: exactly one at
 * sign, full-width or ASCII; an account part starting with a letter or digit; and a domain that
 * starts and ends with one and has no consecutive dots.
 */
package form.validation;

import app.input.validation.ValidationError;
import app.input.validation.ValidationRule;

public final class MailAddressValidator implements ValidationRule {
    public ValidationError error;

    @Override
    public ValidationError getError() {
        return error;
    }

    @Override
    public boolean validate(String value) {
        boolean valid = true;
        // Full-width at signs are normalised first, so both forms count toward the single-@ rule.
        value = value.replace("＠", "@");

        //全角、半角に関わらず@が1つ存在しているか
        String[] separated = value.split("@");
        // split drops trailing empty strings, so "a@b@" still splits into two parts; this count of
        // removed characters is what rejects it.
        int cnt = value.length() - value.replace("@", "").length();

        boolean isValidMailAddress = false;
        // アカウント部、ドメイン部が存在すれば、フォーマットのチェックへ
        if(separated.length == 2 && cnt == 1) {
            // アカウント部の先頭が英数字、末尾が英数字または「-」、「_」、「.」かのチェック
            String[] account = { separated[0] };
            boolean isAccountValid = account[0].matches("^[a-zA-Z0-9].*") && account[0].matches(".*[a-zA-Z0-9\\-_\\.]$");
            // ドメイン部の先頭と末尾が英数字で、「..」を含まないかのチェック
            String[] domain = { separated[1] };
            boolean isDomainValid = domain[0].matches("^[a-zA-Z0-9].*") && domain[0].matches(".*[a-zA-Z0-9]$") && !domain[0].contains("..");
            //アカウント部、ドメイン部ともに問題ない場合はOK判定
            if(isAccountValid && isDomainValid) {
                isValidMailAddress = true;

            }
        }

        //問題がある場合はエラーを設定
        if (!isValidMailAddress) {
            // error is written only on failure.
            error = ValidationError.NOT_MAIL_ADDRESS;
            valid = false;
        }
        return valid;
    }
}
