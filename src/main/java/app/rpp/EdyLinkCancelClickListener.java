/*
 * Handles the Edy link cancel button on RppUpDownInput. Each click passes the invocation record
 * built in the static block to SdkInitializer.initialize, then applies the shared
 * DoubleTapAspect.lastClickTime check used by the other listeners. An accepted tap opens the
 * cancel confirmation screen, and failures are recorded rather than thrown.
 */
package app.rpp;

import android.content.Intent;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.model.store.CardRecord.CardDetail;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.rpp.RppEdyLinkCancelConfirm;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import reflect.signature.Invocation.InvocationTarget;
import reflect.signature.SignatureFactory;

/*
 * Edyリンク解除ボタンのリスナー定義
 */
public final class EdyLinkCancelClickListener implements View.OnClickListener {

    public static final InvocationTarget onClickJoinPoint;
    public final RppUpDownInput input;

    public EdyLinkCancelClickListener(RppUpDownInput input) {
        this.input = input;
    }

    static {
        SignatureFactory factory = new SignatureFactory(EdyLinkCancelClickListener.class, "RppUpDownInput.java");
        onClickJoinPoint = factory.createMethodExecution(
                factory.parseMethod("1", "onClick",
                        "jp.belvevio.edyapp.android.view.rpp.RppUpDownInput$2",
                        "android.view.View", "v", "void"));
    }

    /**
     * Copies the label and name of the input model's entry into a new CardDetail and passes it
     * under the TRANSITION_PARAMETER extra. It starts RppEdyLinkCancelConfirm for a result, with
     * the request code that CardDetail supplies, so the input screen gets the answer back. If the
     * model or its entry is null, the NullPointerException thrown here ends up in onClick's catch.
     */
    public static void startCancelConfirm(EdyLinkCancelClickListener listener) {
        CardDetail param = new CardDetail();
        param.label = listener.input.model.entry.label;
        param.name = listener.input.model.entry.name;
        InvocationTarget target = RppEdyLinkCancelConfirm.onCreateJoinPoint;
        Intent intent = new Intent(listener.input, RppEdyLinkCancelConfirm.class);
        intent.putExtra("TRANSITION_PARAMETER", param);
        listener.input.startActivityForResult(intent, param.getRequestCode());
    }


    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(
                SignatureFactory.createInvocationWithArg(onClickJoinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();


                this.startCancelConfirm(EdyLinkCancelClickListener.this);


            } else {
                // Same clock-moved-back correction as the other listeners: a stored time in the
                // future is set to 500 ms before now.
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }

        } catch (Throwable throwable) {
            ErrorReporter.getInstance().recordException(throwable);
        }
    }
}
