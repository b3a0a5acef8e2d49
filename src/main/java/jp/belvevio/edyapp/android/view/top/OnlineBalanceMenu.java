/*
 * Offers two routes for the online balance check, osaifu and card. The model comes from the intent
 * or from saved state and is saved again in onSaveInstanceState. The device's FeliCa support type
 * disables the route the device cannot serve. The osaifu listener also receives the transition
 * params.
 */
package jp.belvevio.edyapp.android.view.top;

import app.top.OnlineBalanceExtras;

import app.click.topmenu.OnlineBalanceCardClick;
import app.click.topmenu.OnlineBalanceOsaifuClick;

import android.os.Bundle;
import android.widget.Button;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil;

import lifecycle.ActivityCreateAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import base.BaseActivity;

public class OnlineBalanceMenu extends BaseActivity {
    public static final Invocation.InvocationTarget ON_CREATE_PART;

    public OnlineBalanceExtras model;

    // Join point metadata passed to the aspect advice
    static {
        SignatureFactory factory = new SignatureFactory(OnlineBalanceMenu.class, "OnlineBalanceMenu.java");
        ON_CREATE_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.top.OnlineBalanceMenu", "android.os.Bundle",
                "savedInstanceState", "void"));
    }

    /**
     * アクティビティ生成時に呼ばれる。
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityCreateAspect.beforeOnCreate(
                SignatureFactory.createInvocation(ON_CREATE_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        // レイアウトの読み込み
        setContentView(R.layout.online_balance_route_select);

        // On first creation the params come from TRANSITION_PARAMETER; otherwise the saved model
        // is used as it is.
        if (savedInstanceState == null) {
            model = new OnlineBalanceExtras();
            model.params =
                    (OnlineBalanceExtras.OnlineBalanceParams) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
        } else {
            model = 
                    (OnlineBalanceExtras) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        final Button osaifu = findViewById(R.id.online_balance_osaifu_btn);
        final Button online = findViewById(R.id.online_balance_challenge_btn);

        // The params are taken after the restore, so the osaifu listener gets the same params
        // across recreation, or null if the intent had none.
        final OnlineBalanceExtras.OnlineBalanceParams extra = model.params;

        EnvironmentUtil.FelicaSupportType felicaSupportType = EnvironmentUtil.getFelicaSupportType(this);
        // Only OSAIFU_ONLY and NFC_ONLY disable a button; any other type leaves both enabled.
        // Calling equals on the constant also tolerates a null result.
        if (EnvironmentUtil.FelicaSupportType.OSAIFU_ONLY.equals(felicaSupportType)) {
            // おサイフ限定機器は、カードでの残高照会動作をさせない
            online.setEnabled(false);
        } else if (EnvironmentUtil.FelicaSupportType.NFC_ONLY.equals(felicaSupportType)) {
            // NFC限定機器は、おサイフでの残高照会動作をさせない
            osaifu.setEnabled(false);
        }

        // Listeners are attached even to a disabled button, which does not deliver taps while it
        // stays disabled.
        osaifu.setOnClickListener(new OnlineBalanceOsaifuClick(this, extra));
        online.setOnClickListener(new OnlineBalanceCardClick(this));
    }

    @Override 
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads on recreation.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }
}
