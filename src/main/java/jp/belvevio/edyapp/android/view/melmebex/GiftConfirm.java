/*
 * Gift confirmation screen. It tracks the screen and sets the layout, then takes a SettingState
 * from the intent's TRANSITION_PARAMETER on first creation, or restores it under SAVED_KEY_MODEL
 * after recreation. The redeem and skip buttons get GiftRedeemClickListener and
 * GiftSkipClickListener, each given this activity.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import app.analytics.params.Analytics;
import base.BaseActivity;
import app.melmebex.GiftRedeemClickListener;
import app.melmebex.GiftSkipClickListener;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import aspect.ActivityAspect;
import app.charge.state.SettingState;

import android.os.Bundle;
import android.widget.Button;

import jp.belvevio.edyapp.R;

public class GiftConfirm extends BaseActivity {

    /**
     * Written back under SAVED_KEY_MODEL in onSaveInstanceState.
     */
    public SettingState giftModel;

    public static final Invocation.InvocationTarget onCreateSignature;

    static {
        final SignatureFactory factory = new SignatureFactory(GiftConfirm.class, "GiftConfirm.java");
        onCreateSignature = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.melmebex.GiftConfirm", "android.os.Bundle", "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateSignature, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        Analytics.trackScreen(null, "[Android_app]copysetting:gift", null);

        setContentView(R.layout.activity_gift_confirm);

        if (savedInstanceState == null) {
            // Cast without a null check, so a missing extra leaves giftModel.detail null.
            final SettingState.SettingDetail transitionParam = (SettingState.SettingDetail) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            giftModel = new SettingState();
            giftModel.detail = transitionParam;
        } else {
            giftModel = (SettingState) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }
        final Button redeemButton = findViewById(R.id.redeem_button);
        // The listeners are set after giftModel is assigned, so it is already in place before any
        // click can arrive.
        redeemButton.setOnClickListener(new GiftRedeemClickListener(this));

        final Button skipButton = findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new GiftSkipClickListener(this));
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads on recreation.
        outState.putSerializable("SAVED_KEY_MODEL", giftModel);
    }
}
