/*
 * A confirmation screen for deleting a charge setting, with a callback that handles the result of
 * the delete request. The screen's state is a DeleteChargeParameter. On a fresh launch it wraps
 * the EdyCardRef from the intent; on recreation it is read from the saved bundle. Its button gets
 * a DeleteConfirmClickListener. DeleteChargeMethodCallback receives the ApiAsyncTask lifecycle.
 * onStart shows a progress dialog the user cannot cancel. onSuccess dismisses the dialog and opens
 * the completion screen. onFailure dismisses the dialog and branches on the error code. Each step
 * acts only if the activity still exists and is not finishing.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import app.charge.ErrorHandler;

import app.model2.EdyCardRef;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.dialog.ProgressDialogFragment;

import base.BaseActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeDeleteChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeDeleteChargeMethodResultBean;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import params.ConfirmDialogParams;

import app.param.BlackListParameter;
import app.param.DeleteChargeParameter;

public class ChargeConfigRakutenIdDeleteConfirm extends BaseActivity {
    @BindView(R.id.delete_charge_setting_button)
    Button deleteChargeSettingButton;

    public DeleteChargeParameter parameterState;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charge_config_rakuten_id_delete_confirm);
        ButterKnife.bind(this);

        // インテントからパラメータ読み込み
        if (savedInstanceState == null) {
            EdyCardRef parameter = (EdyCardRef) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            // A missing extra yields a null EdyCardRef, which is wrapped as is.
            parameterState = new DeleteChargeParameter(parameter);
        }
        else {
            // セーブインスタンス読み込み
            parameterState = (DeleteChargeParameter) savedInstanceState.getSerializable(SAVE_INSTANCE_CHARGE_CONFIG_RAKUTEN_ID_DELETE_COMFIRM);
        }

        deleteChargeSettingButton.setOnClickListener(new DeleteConfirmClickListener(this));
    }

    /**
     * ステートを保存しインスタンスに保存
     *
     * @param outState ステート保存先
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key constant is shared with the restore branch in onCreate, so both must use the
        // same string.
        outState.putSerializable(SAVE_INSTANCE_CHARGE_CONFIG_RAKUTEN_ID_DELETE_COMFIRM, parameterState);
    }

    /* Callback */

    /**
     * チャージ設定削除
     */
    public static final class DeleteChargeMethodCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        /**
         * A weak reference keeps the running task from holding the activity alive; once it is
         * collected, get returns null and the callbacks do nothing.
         */
        public final WeakReference<ChargeConfigRakutenIdDeleteConfirm> confirmRef;

        public DeleteChargeMethodCallback(ChargeConfigRakutenIdDeleteConfirm confirm) {
            confirmRef = new WeakReference<>(confirm);
        }

        @Override
        public final void onStart(Context applicationContext, final ApiRequest apiRequest, final ApiAsyncTask apiAsyncTask) {
            final ChargeDeleteChargeMethodRequestBean bean = (ChargeDeleteChargeMethodRequestBean) apiRequest;
            final FragmentActivity activity = confirmRef.get();
            // This skips showing the dialog when the activity is gone or finishing, since a dialog
            // cannot be attached to it then.
            if (activity != null && !activity.isFinishing()) {
                final ConfirmDialogParams window = new ConfirmDialogParams();
                ErrorHandler.setBlockingProgress(window, activity);
                // Making the dialog non-cancelable keeps the user from dismissing it and tapping
                // again while the deletion is running.
                window.cancelable = false;
                ProgressDialogFragment.show(activity, window);
            }
        }

        @Override
        public final void onSuccess(final ApiResponse apiResponse, final Context applicationContext, ApiRequest apiRequest) {
            final ChargeDeleteChargeMethodResultBean bean = (ChargeDeleteChargeMethodResultBean) apiResponse;
            final ChargeDeleteChargeMethodRequestBean request = (ChargeDeleteChargeMethodRequestBean) apiRequest;
            final FragmentActivity activity = confirmRef.get();
            if (activity != null && !activity.isFinishing()) {
                ProgressDialogFragment.dismissIfShowing(activity);

                // This screen is not finished here, so it remains beneath the completion screen.
                Intent intent = new Intent(activity, ChargeConfigRakutenIdDeleteComplete.class);
                activity.startActivity(intent);
            }
        }

        @Override
        public final void onFailure(ApiResponse apiResponse, Context applicationContext, ApiRequest apiRequest) {
            final ChargeDeleteChargeMethodResultBean bean = (ChargeDeleteChargeMethodResultBean) apiResponse;
            final ChargeDeleteChargeMethodRequestBean request = (ChargeDeleteChargeMethodRequestBean) apiRequest;
            final FragmentActivity activity = confirmRef.get();
            if (activity != null && !activity.isFinishing()) {
                ProgressDialogFragment.dismissIfShowing(activity);
                /* エラー発生時 */
                String code = bean.getErrorInfo().getErrorCode();
                // For this code the progress dialog is already gone and nothing more is shown.
                if ("10502032005".equals(code)) {
                    /* エラーポップアップを出さない */
                } else if ("10700002001".equals(code)) {
                    /* チャージ機能ロック */
                    BlackList.start(activity, new BlackListParameter.ChargeSettingBlock(BlackListParameter.ChargeSettingType.CHARGE_SETTING));
                } else {
                    // Every code not matched above falls through to the generic error dialog built
                    // from the response.
                    ErrorHandler.showErrorWithDialog(activity, bean, null, null);
                }
            }
        }
    }

    /* SAVE_INSTANCE_STATE */
    private static final String SAVE_INSTANCE_CHARGE_CONFIG_RAKUTEN_ID_DELETE_COMFIRM = "SAVE_INSTANCE_CHARGE_CONFIG_RAKUTEN_ID_DELETE_COMFIRM";

}
