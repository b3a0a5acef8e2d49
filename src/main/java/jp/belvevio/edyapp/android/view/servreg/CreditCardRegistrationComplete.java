/*
 * Shows the screen that follows a finished credit card registration, building its texts from the
 * RegistrationParams carried in the model. The model is created from the launching intent on first
 * creation and restored from the saved state afterwards, under the same key that
 * onSaveInstanceState writes. One button passes the current params on to ChargeDispatcher to set
 * up auto-charge, and the other returns to the top page. The getHandler and setHandler pair holds
 * the running network request for TaskHandler.
 */
package jp.belvevio.edyapp.android.view.servreg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.logic.charge.param.ChargeOptions;
import jp.belvevio.edyapp.android.logic.charge.ChargeDispatcher;
import payment.model.ChargeSetting;
import jp.belvevio.edyapp.android.model.servreg.RegistrationModel;
import jp.belvevio.edyapp.android.model.servreg.RegistrationModel.RegistrationParams;
import toppage.TopPageParams.TopPageTransition;
import jp.belvevio.edyapp.android.common.network.task.NetworkRequest;
import edy.net.request.ChargeMethodHost;
import edy.net.request.TaskHandler;
import jp.belvevio.edyapp.android.common.util.StringUtil;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * クレジットカード登録完了画面
 */
public class CreditCardRegistrationComplete extends AppCompatActivity implements
    TaskHandler {

    // ---- 以下保存対象のデータ財前 ----
    /**
     * データモデル
     */
    RegistrationModel model;
    // ---- 以上保存対象のデータ最後 ----

    /**
     * 実行中の通信処理
     */
    private NetworkRequest<?, ?> networkRequest;

    @SiteCatalyst(
        pageName = "[Nok_app]user_registration:complete_creditinfo",
        channel = "user_registration",
        screen = "CreditCardRegistration")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_registration_creditcard_cmp);

        // Both branches end with params and model.params pointing to the same object, so the rest
        // of onCreate and the click handlers read the same values.
        RegistrationParams params;
        // データモデル生成
        if (savedInstanceState == null) {
            // Intentからデータ受け取り
            model = new RegistrationModel();
            // Callers must put RegistrationParams under this key, as start does; otherwise params
            // stays null and the autoCharge check below fails.
            params = (RegistrationParams) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model.params = params;
        } else {
            // The key must match the one written in onSaveInstanceState, or the model cannot be
            // restored after the activity is recreated.
            model = (RegistrationModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            params = model.params;
        }

        // When auto-charge is already on, the auto-charge button is removed from the layout with
        // GONE, so it takes no space.
        if (params.autoCharge) {
            Button acButton = (Button) findViewById(R.id.id_btn_cc_comp_achg);
            // ボタンを非表示
            acButton.setVisibility(View.GONE);
        }
        // クレジットカード手続き完了画面 紹介文1
        if (params.autoCharge) {
            TextView infoTv = (TextView) findViewById(R.id.id_tv_cc_comp_txt01);
            infoTv.setText(getString(R.string.CrCmpTxt06));
        }
        // メッセージ1
        String message1 = params.creditCardResultMessageFirst;
        if (!StringUtil.isEmpty(message1)) {
            // 空でなければ表示
            LinearLayout layMsg1 = (LinearLayout) findViewById(R.id.id_lay_cc_comp_msg1);
            layMsg1.setVisibility(View.VISIBLE);
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(message1);
            // For example, with message1 "A" and autoCharge true, the shown text is "A" followed
            // directly by the CrCmpTxt08 string, with no separator.
            if (params.autoCharge) {
                // 適切にオートチャージオプション文言を追加
                sBuilder.append(getString(R.string.CrCmpTxt08));
            }
            TextView msg1Tv = (TextView) findViewById(R.id.id_tv_cc_comp_msg1);
            msg1Tv.setText(sBuilder.toString());
        }
        // メッセージ2
        String message2 = params.creditCardResultMessageSecond;
        // The asterisk view and the message view are only made visible together when message2 is
        // not empty.
        if (!StringUtil.isEmpty(message2)) {
            // 空でなければ表示
            TextView msg2TvAst = (TextView) findViewById(R.id.id_tv_cc_comp_msg2_ast);
            msg2TvAst.setVisibility(View.VISIBLE);
            TextView msg2Tv = (TextView) findViewById(R.id.id_tv_cc_comp_msg2);
            msg2Tv.setText(message2);
            msg2Tv.setVisibility(View.VISIBLE);
        }

        if (params.autoCharge) {
            // メッセージ文言（オートチャージ）行を表示
            TableRow msgAcRow = (TableRow) findViewById(R.id.id_tr_cc_comp_msg_ac);
            msgAcRow.setVisibility(View.VISIBLE);
        }

        /*
         * ボタンタップ時処理 オートチャージの設定
         */
        Button acButton = (Button) findViewById(R.id.id_btn_cc_comp_achg);
        acButton.setOnClickListener(new View.OnClickListener() {
            @SiteCatalyst(
                pageName = "[Nok_app]user_registration:complete_creditinfo",
                channel = "user_registration",
                action = "userragistration_set_autocharge")
            @Override
            public void onClick(View v) {
                // This reads model.params at click time, so it uses the restored params after a
                // recreation.
                RegistrationParams oldParams = model.params;
                ChargeOptions options = new ChargeOptions();
                // The auto-charge flag is copied into the options, so the charge flow knows the
                // current setting.
                options.autoChargeSetting = oldParams.autoCharge;
                ChargeDispatcher.dispatch(CreditCardRegistrationComplete.this, oldParams,
                    ChargeSetting.CURRENT_CHARGE_INFO, true, true, options);
            }
        });
        // アプリトップへ戻るボタン
        Button backButton = (Button) findViewById(R.id.id_btn_cc_apptop);
        backButton.setOnClickListener(new View.OnClickListener() {
            @SiteCatalyst(
                pageName = "[Nok_app]user_registration:complete_creditinfo",
                channel = "user_registration",
                action = "userragistration_credit_back_top")
            @Override
            public void onClick(View v) {
                // Sending this button to onBackPressed makes it behave the same as the system back
                // key.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The top page is started before this screen finishes, so this screen is not left on the
        // back stack.
        TopPage.start(this, new TopPageTransition());
        finish();
    }

    /**
     * 状態の保存.
     * 
     * @see android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // データモデルの保存
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    /**
     * クレジットカード登録完了画面を表示します.
     * 
     * @param owner オーナーとなり処理完了を通知するActivity
     */
    public static void start(final Activity owner, RegistrationParams params) {
        Intent i = new Intent(owner, CreditCardRegistrationComplete.class);
        i.putExtra("TRANSITION_PARAMETER", params);
        // The request code comes from params, so the owner's onActivityResult sees the code the
        // caller chose.
        owner.startActivityForResult(i, params.requestCode);
    }

    @Override
    public final ChargeMethodHost getHandler() {
        // This returns null until setHandler has been given a NetworkRequest.
        return networkRequest;
    }

    @Override
    public final void setHandler(ChargeMethodHost _networkRequest) {
        // Any other ChargeMethodHost, and null, fails this check and leaves the stored request
        // unchanged, so this method never clears the field.
        if (_networkRequest instanceof NetworkRequest) {
            this.networkRequest = (NetworkRequest<?, ?>) _networkRequest;
        }
    }
}
