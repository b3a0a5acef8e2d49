/*
 * Screen for removing auto-charge. On first creation the body from the intent is put in a new
 * model; after recreation the model saved in onSaveInstanceState is read back. The cancel button
 * gets a CancelClickListener holding this activity, and that listener reads model.body when it is
 * clicked, so the body must survive recreation.
 */
package jp.belvevio.edyapp.android.view.autocharge;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import app.charge.callback.CreditCardCompleteDialogListener;

import base.BaseActivity;

import jp.belvevio.edyapp.R;

import model.ResultHolder;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

/**
 *　オートチャージ解除画面です。
 */
public class AutoChargeCancel extends BaseActivity {

    /** onCreateの結合点情報 */
    public static final Invocation.InvocationTarget ON_CREATE_STATIC_PART;

    /** 画面の表示用モデル */
    public ResultHolder model;

    static {
        // The signature is built once, when the class loads, and used for the join point logged at
        // the start of onCreate.
        SignatureFactory factory = new SignatureFactory(AutoChargeCancel.class, "AutoChargeCancel.java");
        ON_CREATE_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancel", "android.os.Bundle",
                "savedInstanceState", "void"));
    }
    
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        CreditCardCompleteDialogListener.logJoinPoint(
                SignatureFactory.makeJoinPointWithArgument(ON_CREATE_STATIC_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.auto_charge_cancel);

        // The caller must supply the body under TRANSITION_PARAMETER, because CancelClickListener
        // reads model.body on click without a null check.
        if (savedInstanceState == null) {
            //
            // 初期表示
            //
            model = new ResultHolder();

            // インテントに設定されたパラメータの取得
            Intent intent = getIntent();
            ResultHolder.ResultBody body = (ResultHolder.ResultBody) intent
                    .getSerializableExtra("TRANSITION_PARAMETER");
            model.body = body;
        } else {
            // インスタンスの復元
            model = (ResultHolder) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        //
        // 画面の初期化処理
        //
        Button button = (Button) findViewById(R.id.cancel);
        // The listener keeps this activity, so it reads the model as it stands at click time,
        // including a restored one.
        button.setOnClickListener(new CancelClickListener(this));
        
    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // インスタンスの保存
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }
}
