/*
 * Confirm screen for a point switch: it shows the target name from the model and wires the confirm
 * button to ConfirmClickListener, which sends the change request. PointChangeCallback follows that
 * request: onStart shows a non-cancelable progress dialog, onSuccess dismisses it and opens
 * PointSwitchingComplete with the result messages, and onFailure shows an error dialog. The
 * callback reaches the activity only through a WeakReference and, in onStart and onSuccess,
 * touches the UI only while the activity is alive and not finishing. The model is saved and
 * restored under "SAVED_KEY_MODEL".
 */
package jp.belvevio.edyapp.android.view.point;

import app.charge.ErrorHandler;

import point.model.PointConfirmHolder;
import point.model.PointRequestHolder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import aspect.ActivityAspect;

import app.dialog.ProgressDialogFragment;

import base.BaseActivity;

import java.lang.ref.WeakReference;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PointChangeIndirectPointRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointChangeIndirectPointResultBean;

import params.ConfirmDialogParams;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public class PointSwitchingConfirm extends BaseActivity {
    
    /**
     * Confirm info; ConfirmClickListener.requestPointChange reads its detail to build the request.
     */
    public PointConfirmHolder model;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.util_pointselect_confirm);
        
        if (savedInstanceState != null) {
            // After a restart the saved model replaces the intent extra, so the detail survives
            // recreation.
            model = (PointConfirmHolder) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        } else {
            model = new PointConfirmHolder();
            Intent intent = getIntent();
            PointConfirmHolder.PointConfirmInfo info = (PointConfirmHolder.PointConfirmInfo) intent.getSerializableExtra("TRANSITION_PARAMETER");
            model.detail = info;
        }
        
        TextView headerView = (TextView) findViewById(R.id.labelConfirm);
        // The header format's placeholder is filled with detail.second.
        String headerString = getString(R.string.pointselect_confirm_words, model.detail.second);
        headerView.setText(headerString);
        
        Button btn = (Button) findViewById(R.id.confirmBtn);
        // The listener reads this activity's model when clicked; the model is already set above by
        // the time the button can be tapped.
        btn.setOnClickListener(new ConfirmClickListener(this));
    }
    
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }
    
    public static final Invocation.InvocationTarget onCreateJoinPoint;
    static {
        SignatureFactory factory = new SignatureFactory(PointSwitchingConfirm.class, "PointSwitchingConfirm.java");
        onCreateJoinPoint = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.point.PointSwitchingConfirm", "android.os.Bundle", "savedInstanceState", "void"));
    }
    
    /**
     * Static, so it holds no implicit reference to the enclosing activity beyond the weak one
     * below.
     */
    public static final class PointChangeCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        
        /**
         * Weak so a request still running on the thread pool does not keep a closed activity in
         * memory.
         */
        public final WeakReference<PointSwitchingConfirm> confirmRef;
        
        public PointChangeCallback(PointSwitchingConfirm confirm) {
            confirmRef = new WeakReference<PointSwitchingConfirm>(confirm);
        }
        
        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask sender) {
            PointChangeIndirectPointRequestBean requestBean = (PointChangeIndirectPointRequestBean) request;
            
            PointSwitchingConfirm confirm = confirmRef.get();
            // No dialog is shown when the activity is gone or finishing, since there is no live
            // screen to host it.
            if (confirm != null && !confirm.isFinishing()) {
                ConfirmDialogParams params = new ConfirmDialogParams();
                ErrorHandler.setBlockingProgress(params, context);
                // Non-cancelable so the user cannot close the progress and tap confirm again while
                // the request runs.
                params.cancelable = false;
                ProgressDialogFragment.show(confirm, params);
            }
        }
        
        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            PointChangeIndirectPointResultBean resultBean = (PointChangeIndirectPointResultBean) response;
            PointChangeIndirectPointRequestBean requestBean = (PointChangeIndirectPointRequestBean) request;
            
            PointSwitchingConfirm confirm = confirmRef.get();
            if (confirm != null && !confirm.isFinishing()) {
                // The progress from onStart is dismissed before moving to the completion screen.
                ProgressDialogFragment.dismissIfShowing(confirm);
                
                // message1 becomes the completion title and messages 2 to 4 become first, second
                // and third, which PointSwitchingComplete joins into one HTML block.
                PointRequestHolder.PointRequestInfo info = new PointRequestHolder.PointRequestInfo();
                info.label = resultBean.getMessage1();
                info.first = resultBean.getMessage2();
                info.second = resultBean.getMessage3();
                
                resultBean.getJumpUrl();
                info.third = resultBean.getMessage4();
                
                // The target issuer name becomes code, which PointSwitchingComplete shows in its
                // header.
                info.code = resultBean.getTargetPointInfo().getPointIssuerName();
                info.count = 0;
                
                Intent intent = new Intent(confirm, PointSwitchingComplete.class);
                intent.putExtra("TRANSITION_PARAMETER", info);
                // count is 0 here and is passed as the request code.
                confirm.startActivityForResult(intent, info.count);
            }
        }
        
        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            PointChangeIndirectPointResultBean resultBean = (PointChangeIndirectPointResultBean) response;
            PointChangeIndirectPointRequestBean requestBean = (PointChangeIndirectPointRequestBean) request;
            
            // ErrorHandler builds the error dialog from the result bean and whatever the weak
            // reference still holds.
            ErrorHandler.showErrorWithDialog(confirmRef.get(), resultBean, null, null);
        }
        
    }
}
