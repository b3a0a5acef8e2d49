/*
 * Completion screen after an auto-charge setup. start launches it with the response body as the
 * intent extra and the body's count as the request code. onCreate binds the views, keeps the body
 * in a model that survives recreation, and shows battery-optimization guidance on API 23 and later
 * when the app is not exempt. It then sets the heading from the charge method and, for the first
 * credit-card method, from the body's done flag. The back key opens the top page and finishes this
 * screen; the top button goes to AutoChargeCompleteBackListener.
 */
package jp.belvevio.edyapp.android.view.autocharge;

import app.autocharge2.AutoChargeCompleteBackListener;
import app.autocharge2.BatteryOptimizationClickListener;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import lifecycle.CreateAspect;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil;
import jp.belvevio.edyapp.android.view.top.TopPage;

import model.ResponseHolder;

import app.crashlytics.aspect.CrashlyticsAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import toppage.TopPageParams.TopPageTransition;

/**
 *　オートチャージ設定完了画面です。
 */
public class AutoChargeSettingComplete extends BaseActivity {

    /** onCreateの結合点情報 */
    public static final Invocation.InvocationTarget ON_CREATE_STATIC_PART;
    /** onBackPressedの結合点情報 */
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_STATIC_PART;

    /** 画面の表示用モデル */
    public ResponseHolder model;
    
    /**
     * This field and the five below are assigned by AutoChargeSettingComplete_ViewBinding when
     * ButterKnife.bind runs in onCreate, and they are set to null again on unbind.
     */
    @BindView(R.id.tv_achgsetcmp)
    TextView tvAchgsetcmp;
    
    @BindView(R.id.tv_achgsetcmp_m)
    TextView tvAchgsetcmpM;
    
    @BindView(R.id.tl_achgsetcmp_exp)
    TableLayout tlAchgsetcmpExp;
    
    @BindView(R.id.asc_btn_battery_m)
    Button ascBtnBatteryM;
    
    @BindView(R.id.asc_btn_apptop)
    Button ascBtnApptop;
    
    @BindView(R.id.tl_achgsetcmp_m_exp)
    TableLayout tlAchgsetcmpMExp;

    static {
        SignatureFactory factory = new SignatureFactory(AutoChargeSettingComplete.class,
                "AutoChargeSettingComplete.java");
        ON_CREATE_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.autocharge.AutoChargeSettingComplete", "android.os.Bundle",
                "savedInstanceState", "void"));
        ON_BACK_PRESSED_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.autocharge.AutoChargeSettingComplete", "", "", "void"));
    }
    
    
    /** Opens the completion for the auto-charge set (body: the charge method, its request code in count). */
    public static void start(android.app.Activity activity, ResponseHolder.ResponseBody body) {
        Intent intent = new Intent(activity, AutoChargeSettingComplete.class);
        intent.putExtra("TRANSITION_PARAMETER", body);
        // The request code is the body's count; a negative count means no result is sent back to
        // the calling activity.
        activity.startActivityForResult(intent, body.count);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        CreateAspect.beforeCreate(
                SignatureFactory.makeJoinPointWithArgument(ON_CREATE_STATIC_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.auto_charge_setting_complete);
        
        // Bindする
        ButterKnife.bind(this);
        
        // body is declared outside the branches so the switch below reads the same value after a
        // fresh start and after recreation.
        ResponseHolder.ResponseBody body;
        
        // A null bundle means a fresh start with the body from the intent; otherwise the saved
        // model and its body are used. The switch below reads body.info without a null check, so
        // the caller must supply the body.
        if (savedInstanceState == null) {
            //
            // 初期表示
            //

            // インテントに設定されたパラメータの取得
            Intent intent = getIntent();
            body = (ResponseHolder.ResponseBody) intent.getSerializableExtra("TRANSITION_PARAMETER");

            model = new ResponseHolder();
            model.body = body;
            
            
        } else {
            // インスタンスの復元
            model = (ResponseHolder) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            
            // model からボディを取得
            body = model.body;
        }
        
        // Android 6.0以降でバッテリー最適化の対象になっている場合
        if (EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.M)) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The battery button gets its listener only in this branch. On older versions, or when
            // the app is already exempt, all four views keep the visibility set in the layout.
            if(!pm.isIgnoringBatteryOptimizations(getApplicationContext().getPackageName())) {
                tvAchgsetcmpM.setVisibility(View.VISIBLE);
                tlAchgsetcmpExp.setVisibility(View.GONE);
                ascBtnBatteryM.setVisibility(View.VISIBLE);
                tlAchgsetcmpMExp.setVisibility(View.VISIBLE);
                ascBtnBatteryM.setOnClickListener(new BatteryOptimizationClickListener(this));
                
            }
        }

        //
        // 画面の初期化処理
        //

        switch (body.info) {
            // クレカの場合
            case RAKUTEN_CREDIT_CARD_CHARGE:
                // model.body is the same object as body, in both branches above. done true shows
                // the completed text; false shows the unapproved text.
                if(model.body.done){
                    tvAchgsetcmp.setText(getString(R.string.label_auto_charge_setting_complete2));
                } else {
                    tvAchgsetcmp.setText(getString(R.string.label_auto_charge_setting_complete_unapproved));
                }
                break;
            // サービスクレカの場合
            case SERVICE_CREDIT_CARD_CHARGE:
                tvAchgsetcmp.setText(getString(R.string.label_auto_charge_setting_complete2));
                break;
            // 口座の場合
            case BANK_CHARGE:
                tvAchgsetcmp.setText(getString(R.string.label_auto_charge_setting_complete3));
                break;
            // Any other charge method leaves the heading text as the layout defines it.
            default:
                break;
        }

        // The top button is wired on every path, after the heading is set.
        ascBtnApptop.setOnClickListener(new AutoChargeCompleteBackListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The model goes under the key that onCreate reads back, keeping the body and its done
        // flag across recreation.
        super.onSaveInstanceState(outState);

        // インスタンスの保存
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    @Override
    public final void onBackPressed() {
        Invocation joinPoint = SignatureFactory.makeJoinPoint(ON_BACK_PRESSED_STATIC_PART, this, this);
        // The aspect is told before the top page starts, and finish comes after it, so this screen
        // is not left behind on the back stack.
        CrashlyticsAspect.aspectOf().beforeBackPressed(joinPoint);

        // ホーム画面に遷移
        TopPage.startTopPage(this, new TopPageTransition(), false);

        // アクティビティを終了
        finish();
    }

    
}
