package jp.belvevio.edyapp.android.view.cooperation.barcode;

import android.os.Bundle;

import base.BaseActivity;
import tracking.TraceHelper;
import tracing.TraceFactory;
import tracing.TracePoint;

/**
 * This screen has no content of its own; onCreate only traces the lifecycle and defers to the base
 * activity.
 */
public class BarcodeRakutenIdSelect extends BaseActivity {
    public static TracePoint.StaticInfo onCreateInfo;

    static {
        // Built once when the class loads and reused by every onCreate trace.
        TraceFactory factory = new TraceFactory(BarcodeRakutenIdSelect.class, "BarcodeRakutenIdSelect.java");
        onCreateInfo = factory.createStaticInfo(factory.createMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.cooperation.barcode.BarcodeRakutenIdSelect",
                "android.os.Bundle", "savedInstanceState", "void"), 23);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.traceLifecycle(TraceFactory.createPoint(onCreateInfo, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
    }
}
