/*
 * Maps a format code sent by the server to an input mode and applies the matching Android
 * InputType to an EditText, using a password variant when masking is requested.
 */
package app.input.validation;

import android.text.InputType;
import android.widget.EditText;

/**
 * [列挙体] サーバーからの指示に表わせるテキストの書式です。
 */
public enum InputMethod {
    /**
     * 全角カタカナのみ入力可能
     */
    FULL_KANA(1, InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD),
    
    /**
     * 英字のみ入力可能
     */
    ALPHABET(3, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD),
    
    /**
     * 数字のみ入力可能
     */
    NUMBER(4, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD),
    
    /**
     * 書式なし<br>
     * すべての文字種入力可能タイプ
     */
    ANY(Integer.MIN_VALUE, InputType.TYPE_NULL, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    
    /**
     * サーバーからのレスポンス値
     */
    public final int mServerInterface;
    
    /**
     * 文字のマスク無しの時のInputType
     */
    private final int mInputTypeForNoMask;
    
    /**
     * 文字のマスクありの時のInputType
     */
    private final int mInputTypeForMask;

    private InputMethod(int serverInterface, int inputTypeForNoMask, int inputTypeForMask) {
        mServerInterface = serverInterface;
        mInputTypeForNoMask = inputTypeForNoMask;
        mInputTypeForMask = inputTypeForMask;
    }

    /**
     * 指定した入力方式値に対応する列挙体を返します。
     * @param serverInterface サーバーから型情報として返されている値
     * @return 引数に対応した列挙体
     */
    public static InputMethod parseInputMethod(int serverInterface) {
        // Scans every constant in turn; a code that no constant carries, e.g. 2, falls through to
        // ANY, as does ANY's own Integer.MIN_VALUE code.
        for (InputMethod method : values()) {
            if (method.mServerInterface == serverInterface) {
                return method;
            }
        }

        return InputMethod.ANY;
    }

    /**
     * 指定したEditTextのInputTypeを自分の入力方式に変更します。
     * @param editText InputTypeを変更したいEditText
     * @param mask 文字列のマスクを行う場合はtrue
     */
    public void setInputMethodTypeToEditText(EditText editText, boolean mask) {
        // Unmasked ANY sets TYPE_NULL, while each masked type adds a password variation so that
        // typed characters are hidden.
        editText.setInputType(mask ? mInputTypeForMask : mInputTypeForNoMask);
    }
}
