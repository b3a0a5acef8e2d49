/*
 * Activity whose only behavior is to trace its onCreate call and then run the base class's
 * onCreate; it sets no content view of its own.
 */
package jp.belvevio.edyapp.android.view.cooperation.barcode;

import android.os.Bundle;

import base.BaseActivity;
import tracking.TraceHelper;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

public class BarcodeRakutenIdSelect extends BaseActivity {
    /**
     * Descriptor for onCreate, built once in the static block and passed to TraceHelper on each
     * creation.
     */
    public static Invocation.InvocationTarget onCreateInfo;

    static {
        SignatureFactory factory = new SignatureFactory(BarcodeRakutenIdSelect.class, "BarcodeRakutenIdSelect.java");
        onCreateInfo = factory.createStaticInfo(factory.createMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.cooperation.barcode.BarcodeRakutenIdSelect",
                "android.os.Bundle", "savedInstanceState", "void"), 23);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.traceLifecycle(SignatureFactory.createPoint(onCreateInfo, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
    }
}
