/*
 * Declares the member ID selection screen as an activity whose only behavior is creation. onCreate
 * reports the call to TraceHelper through the descriptor built in the static block, then defers to
 * the framework. It sets no layout, so the screen shows no content of its own.
 */
package jp.belvevio.edyapp.android.view.initsetting;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.os.Bundle;

import tracking.TraceHelper;

/**
 * 初期設定 会員ID選択画面
 */
public class InitialSettingRakutenIdSelect extends androidx.appcompat.app.AppCompatActivity {

    /**
     * onCreate のジョインポイント情報
     */
    public static Invocation.InvocationTarget onCreateStaticPart;

    static {
        SignatureFactory factory = new SignatureFactory(InitialSettingRakutenIdSelect.class, "InitialSettingRakutenIdSelect.java");
        onCreateStaticPart = factory.createMethodExecution(factory.parseMethod("4", "onCreate",
                "jp.belvevio.edyapp.android.view.initsetting.InitialSettingRakutenIdSelect",
                "android.os.Bundle", "savedInstanceState", "void"), 29);
    }

    /**
     * onCreate生成
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.traceOnCreate(SignatureFactory.createInvocationWithArg(onCreateStaticPart, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
    }
}
