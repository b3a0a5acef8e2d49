/*
 * Handles the Next button on the point input screen and opens the point confirmation screen for a
 * result. Each click is first traced, then checked against a static last-click time that other
 * listeners share, so a recent click on another screen also blocks a click here. A click that
 * passes the check copies the entered values into the model. It then packs the header, payment,
 * next-view messages and extra entries into a history bundle for the confirmation screen. Any
 * throwable during handling is recorded rather than thrown.
 */
package app.pointselect.auth;

import app.charge.ViewHelpers;

import app.aspect.DoubleTapAspect;

import app.autocharge3.SdkInitializer;

import app.crash.ErrorReporter;

import payment.model.PointInfo;

import point.model.PointHistoryHolder;
import point.model.PointViewHolder;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointGetNextViewResultBean;
import jp.belvevio.edyapp.android.view.point.PointConfirm;
import jp.belvevio.edyapp.android.view.point.PointInput;

/**
 * 次へボタン押下時のイベント
 */
public final class PointInputClickListener implements View.OnClickListener {

    public PointInputClickListener(PointInput pointInput, PointViewHolder state, PointInfo payment, PointGetNextViewResultBean nextView, ArrayList extras) {
        this.pointInput = pointInput;
        this.state = state;
        this.payment = payment;
        this.nextView = nextView;
        this.extras = extras;
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the SDK initializer, using a trace built from the static onClick
        // signature, before the debounce check runs.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(clickTrace, this, this, v));
        try {
            // 連打防止: 前回クリックから一定時間経過している場合のみ処理する
            if (ViewHelpers.isClickAllowed(DoubleTapAspect.lastClickTime)) {
                // The time is stored before navigating, so a second tap during the screen
                // transition is rejected.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                startConfirm(this);
            } else {
                long now = System.currentTimeMillis();
                // If the clock has moved back below the stored time, the stored time becomes 500
                // ms before now. For example, a stored 10,000 with now at 9,000 gives 8,500, so
                // the stored time is no longer in the future.
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordError(e);
        }
    }

    public final PointInput pointInput;

    public final PointViewHolder state;

    public final PointInfo payment;

    public final PointGetNextViewResultBean nextView;

    public final ArrayList extras;

    /**
     * copyInputsToModel runs first so the model holds the current input values before the bundle
     * is filled. The title and subtitle come from the header code and label, and the start and end
     * fields carry the confirm message and the register button label.
     */
    public static void startConfirm(PointInputClickListener listener) {
        PointViewHolder.PointViewInfo viewInfo = listener.state.header;
        PointHistoryHolder.PointHistoryInfo bundle = new PointHistoryHolder.PointHistoryInfo();
        PointInput pointInput = listener.pointInput;
        pointInput.copyInputsToModel();
        bundle.title = viewInfo.code;
        bundle.subtitle = viewInfo.label;
        bundle.status = listener.payment;
        bundle.startDate = listener.nextView.getConfirmMessage();
        bundle.endDate = listener.nextView.getRegistButtonLabel();
        bundle.entries = listener.extras;
        Intent intent = new Intent(pointInput, PointConfirm.class);
        // The bundle travels under the TRANSITION_PARAMETER key, so the receiving screen must read
        // it with the same key.
        intent.putExtra("TRANSITION_PARAMETER", bundle);
        // count is not set here, so the request code is whatever value a new PointHistoryInfo
        // holds in that field.
        pointInput.startActivityForResult(intent, bundle.count);
    }

    public static final Invocation.InvocationTarget clickTrace;

    static {
        // Built once at class load, this trace target describes PointInput's anonymous onClick,
        // which takes a View and returns void; every click reuses it.
        SignatureFactory factory = new SignatureFactory(PointInputClickListener.class, "PointInput.java"); //$NON-NLS-1$
        clickTrace = factory.createInvocationTarget(factory.createMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.point.PointInput$1", "android.view.View", "v", "void"));
    }
}
